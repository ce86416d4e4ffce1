/*
 * Tests the list that opens from the order list's packing and paused counters, using the station
 * stub held by the rule. Each test taps a real counter, acts on the first row and confirms the
 * dialog. It then checks both the screen and the stub's stored order. Cancelling should remove the
 * row and put the order back to READY_FOR_PACKING. Resuming should open the detail screen with the
 * saved progress applied and the order no longer paused.
 */
package com.tallerel.packhub

import android.view.View
import android.widget.Button
import android.widget.ListView
import com.tallerel.packhub.order.model.Order
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CollectingListTest {
    @get:Rule
    val station = StationRule()
    /**
     * A getter rather than a stored value, so it reads the rule's current stub each time it is
     * used.
     */
    private val stub get() = station.stub

    /** Opens the collecting or paused list from the order list's counter, as a tap does. */
    private fun openList(counter: Int): CollectingListActivity {
        val list = startOrderList()
        list.findViewById<View>(counter).performClick()
        // Robolectric does not start the next screen by itself. The intent recorded by the tap is
        // built into the activity here, so the list gets whatever the counter put on that intent.
        val activity = Robolectric.buildActivity(CollectingListActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // Rows are read only after an adapter is set and loading has ended. Reading them earlier
        // could see an empty or old list.
        waitUntil { activity.findViewById<ListView>(R.id.collectingListView).adapter != null && activity.loaded() }
        return activity
    }

    private fun confirm() {
        latestDialog().findViewById<Button>(R.id.btnYes).performClick()
        // The condition is already true, so waitUntil returns at its first check. The checks after
        // confirm expect the confirmed action to have taken effect by then.
        waitUntil { true }
    }

    @Test
    fun `the packing list cancels an order and offers no resume`() {
        val activity = openList(R.id.packingCounterButton)
        val rows = activity.findViewById<ListView>(R.id.collectingListView)
        // The packing list holds exactly one order, ord-1004, so row 0 below is that order.
        assertEquals(listOf("ord-1004"), (0 until rows.count).map { (rows.adapter.getItem(it) as Order).id })
        val row = rows.row(0)
        assertEquals(View.GONE, row.findViewById<View>(R.id.resumePackingButton).visibility)
        row.findViewById<View>(R.id.cancelPackingButton).performClick()
        confirm()
        // Both the row count reaching zero and loading having ended are awaited, so the stub is
        // read only after the list has reloaded.
        waitUntil { rows.count == 0 && activity.loaded() }
        assertEquals("READY_FOR_PACKING", stub.order("ord-1004")!!.status)
        assertEquals(activity.getString(R.string.packing_cancelled), latestToast())
    }

    @Test
    fun `resuming a paused order restores its progress`() {
        // The paused counter leads to the same activity as the packing counter. Here row 0 shows a
        // resume button, which the packing list hides.
        val activity = openList(R.id.pausedCounterButton)
        activity.findViewById<ListView>(R.id.collectingListView).row(0)
            .findViewById<View>(R.id.resumePackingButton).performClick()
        confirm()
        val detail = startDetail(shadowOf(activity).nextStartedActivity)
        assertFalse(stub.order("ord-1005")!!.paused)
        // After the resume, the detail screen already counts 1 of its 2 lines as packed, because
        // the stub's saved progress was applied on opening.
        assertEquals(detail.getString(R.string.packed_items_count, 1, 2), detail.textOf(R.id.packedInfoText))
        assertEquals(detail.getString(R.string.packing_progress_restored, 2, 2), latestToast())
    }
}
