package com.tallerel.packhub

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderListTest {

    @Test
    fun `without a saved station address the list asks to configure the connection`() {
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.prompt_configure_connection), latestToast())
    }
}
