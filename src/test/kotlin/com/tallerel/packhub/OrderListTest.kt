/*
 * Checks what the order list shows in three cases: no saved station address, a registered device
 * on a normal station, and a station without a licence. The rule starts the stub without saving
 * its address, so each test that needs the station calls useStation first. Rows, badges and
 * colours are read from the views. The second test then changes the stub's data and refreshes, to
 * check that the list follows the station.
 */
package com.tallerel.packhub

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ListView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderListTest {
    @get:Rule
    val station = StationRule(saved = false)
    private val stub get() = station.stub

    @Test
    fun `without a saved station address the list asks to configure the connection`() {
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        // With no address there is no station call to wait for, so the prompt toast is already the
        // latest one right after setup.
        assertEquals(activity.getString(R.string.prompt_configure_connection), latestToast())
    }

    @Test
    fun `a registered device sees the ready orders and the packing counters`() {
        useStation(stub)
        val list = startOrderList()
        val rows = list.findViewById<ListView>(R.id.orderListView)
        // The registered list shows the stub's three ready orders. Row 1 is the cash-on-delivery
        // one and row 2 has no account.
        assertEquals(3, rows.count)
        val unpaid = rows.row(1)
        assertEquals("ZAM/2024/1002 (SHOP-4411)", unpaid.findViewById<android.widget.TextView>(R.id.text1).text.toString())
        assertEquals("CASH_ON_DELIVERY", unpaid.findViewById<android.widget.TextView>(R.id.paymentTypeText).text.toString())
        // The unpaid row's background is compared with err_soft resolved through the list
        // activity, so the check follows the theme that activity is using.
        assertEquals(ContextCompat.getColor(list, R.color.err_soft), (unpaid.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, unpaid.findViewById<View>(R.id.customerText).visibility)
        assertEquals(View.GONE, rows.row(2).findViewById<View>(R.id.accountText).visibility)
        // The badges show counts as text, so one collecting order and one paused order give "1"
        // and "1".
        assertEquals("1", list.textOf(R.id.packingBadge))
        assertEquals("1", list.textOf(R.id.pausedBadge))
        assertEquals(View.GONE, list.findViewById<View>(R.id.noResultText).visibility)

        // Moving ord-1001 to COLLECTING in the stub takes it off the ready list and onto the
        // packing count. After the refresh there are 2 rows instead of 3, and the packing badge
        // goes from "1" to "2".
        stub.order("ord-1001")!!.status = "COLLECTING"
        list.findViewById<View>(R.id.refreshButton).performClick()
        waitUntil { rows.count == 2 && list.loaded() }
        assertEquals("2", list.textOf(R.id.packingBadge))
    }

    @Test
    fun `a station without a licence blocks the list with its message`() {
        useStation(stub)
        stub.settings.hasLicence = false
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        // Both conditions are needed: loading ending alone could come before the licence toast is
        // posted.
        waitUntil { list.loaded() && latestToast() != null }
        assertEquals(list.getString(R.string.error_no_license), latestToast())
        // A blocked list sets no adapter and starts no other screen. Only the no-result text is
        // left showing.
        assertNull(list.findViewById<ListView>(R.id.orderListView).adapter)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.noResultText).visibility)
        assertNull(shadowOf(list).nextStartedActivity)
    }
}
