/*
 * Drives the order detail screen end to end against the station stub. It covers opening and
 * locking an order, packing by scanner broadcast and by typed quantity, finishing with a box and a
 * note, the multi-package dialog, pausing and cancelling. Each test opens an order through
 * openOrder and acts through views, dialogs and scans. It then checks the screen and the stub's
 * stored order. The helpers at the top read the item list's rows, the packed text of one row, the
 * sounds played on the screen's private sound pool, and answer the latest yes/no dialog.
 */
package com.tallerel.packhub

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.media.SoundPool
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import com.tallerel.packhub.stubs.station.StubPackedItem
import com.tallerel.packhub.stubs.station.StubParcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackingTest {
    @get:Rule
    val station = StationRule()
    private val stub get() = station.stub

    private fun OrderDetailActivity.items() = findViewById<ListView>(R.id.orderItemsListView)

    /**
     * Returns the right-hand text of the row, which shows that line's packed count and ends with
     * the full mark once the line is fully packed.
     */
    private fun OrderDetailActivity.packedOf(position: Int) = items().row(position).let {
        it.findViewById<android.widget.TextView>(R.id.text2Right).text.toString()
    }

    private fun OrderDetailActivity.played(sound: Int): Boolean {
        // soundPool is a private field of the activity, so it is read by reflection. Renaming the
        // field breaks this helper at run time, not at compile time.
        val pool = OrderDetailActivity::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
        // Robolectric's shadow of the pool records which resource ids were played, so a sound can
        // be checked by its raw resource.
        return shadowOf(pool.get(this) as SoundPool).wasResourcePlayed(sound)
    }

    private fun answer(yes: Boolean) {
        // Dialogs here can appear after an asynchronous step, so the helper waits for one to be
        // showing before clicking it.
        waitUntil { latestDialog().isShowing }
        latestDialog().findViewById<Button>(if (yes) R.id.btnYes else R.id.btnNo).performClick()
        waitUntil { true }
    }

    @Test
    fun `opening an order locks it and shows its details, items and box choices`() {
        val detail = openOrder("ord-1001")
        // Just opening the order moves it to COLLECTING in the stub, which locks it against other
        // devices.
        assertEquals("COLLECTING", stub.order("ord-1001")!!.status)
        assertTrue(detail.textOf(R.id.orderInfoText).contains("ZAM/2024/1001"))
        assertTrue(detail.textOf(R.id.orderInfoText).contains("Allegro Main"))
        assertEquals(2, detail.items().count)
        assertEquals(detail.getString(R.string.packed_items_count, 0, 2), detail.textOf(R.id.packedInfoText))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.boxSmall).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.noteButton).visibility)
        // ord-1001 shows no warning box, unlike ord-1003 in the cancel test.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.warningBox).visibility)
    }

    @Test
    fun `scanner broadcasts pack items with sounds, and unknown codes give error feedback`() {
        val detail = openOrder("ord-1001")
        // The first scan of a barcode packs one unit of a line that needs 2. It plays the success
        // sound and the row shows 1 of 2.
        scan(barcode = "5901234123457")
        assertTrue(detail.played(R.raw.success))
        assertEquals(detail.getString(R.string.item_packed_count, 1, 2), detail.packedOf(0))
        scan(barcode = "5901234123457")
        // The second scan finishes that line and plays the item-done sound instead of the success
        // sound.
        assertTrue(detail.played(R.raw.item_done))

        // A barcode matching no line plays the error sound, starts vibration and shows the
        // not-on-list toast.
        scan(barcode = "0000000000000")
        assertTrue(detail.played(R.raw.error))
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertEquals(detail.getString(R.string.product_not_on_list), latestToast())
        // Scanning a line that is already full is rejected with its own message, not counted
        // again.
        scan(barcode = "5901234123457")
        assertEquals(detail.getString(R.string.product_already_packed), latestToast())
    }

    @Test
    fun `rows show the product image, and a quantity entered on a row packs that line and 0 resets it`() {
        val detail = openOrder("ord-1001")
        // Rows are only attached as child views after layout, so the test waits for both before
        // reading their images.
        waitUntil { detail.items().childCount == 2 }
        val image = detail.items().getChildAt(0).findViewById<android.widget.ImageView>(R.id.productImageView)
        fun bitmap(id: Int) = (detail.getDrawable(id) as BitmapDrawable).bitmap
        // Bitmaps are compared by identity against the placeholder and error drawables' bitmaps.
        // Row 1 keeps the placeholder image.
        assertTrue((detail.items().getChildAt(1).findViewById<android.widget.ImageView>(R.id.productImageView).drawable as BitmapDrawable).bitmap === bitmap(R.drawable.placeholder_image))
        // Row 0's image loads asynchronously. The wait ends once it is neither the placeholder nor
        // the error image.
        waitUntil { (image.drawable as BitmapDrawable).bitmap.let { it !== bitmap(R.drawable.placeholder_image) && it !== bitmap(R.drawable.error_image) } }
        fun enter(quantity: String) {
            detail.items().row(0).performClick()
            latestDialog().findViewById<EditText>(R.id.etQuantity).setText(quantity)
            latestDialog().findViewById<Button>(R.id.btnConfirm).performClick()
            waitUntil { true }
        }
        // Entering 2 on the first row packs that whole line, so 1 of the 2 lines counts as packed.
        enter("2")
        assertEquals(detail.getString(R.string.packed_items_count, 1, 2), detail.textOf(R.id.packedInfoText))
        // Input that is not a number changes nothing: the count stays at 1 of 2.
        enter("x")
        assertEquals(detail.getString(R.string.packed_items_count, 1, 2), detail.textOf(R.id.packedInfoText))
        // The packed row is looked up by its full mark rather than assumed to be row 0, because
        // packing can change the row order.
        val packedRow = (0 until 2).first { detail.packedOf(it).endsWith(detail.getString(R.string.item_packed_full_mark)) }
        detail.items().row(packedRow).performClick()
        // Entering 0 resets the line, bringing the count back to 0 of 2.
        latestDialog().findViewById<EditText>(R.id.etQuantity).setText("0")
        latestDialog().findViewById<Button>(R.id.btnConfirm).performClick()
        waitUntil { true }
        assertEquals(detail.getString(R.string.packed_items_count, 0, 2), detail.textOf(R.id.packedInfoText))
    }

    @Test
    fun `finishing sends the chosen box and the note flag, then asks for the sales document and shipment`() {
        val detail = openOrder("ord-1001")
        // The note is chosen and the box is picked before any scan, so both are already set when
        // the last scan finishes the order.
        detail.findViewById<View>(R.id.noteButton).performClick()
        latestDialog().findViewById<CheckBox>(R.id.addNoteCheckbox).isChecked = true
        latestDialog().findViewById<Button>(R.id.btnConfirm).performClick()
        detail.findViewById<View>(R.id.boxSmall).performClick()
        // packedQty 2 packs the barcode's line in one scan. The following scan by SKU packs the
        // remaining line, which finishes the order.
        scan(barcode = "5901234123457", packedQty = 2)
        scan(sku = "BOX-GIFT-S")
        // Finishing is asynchronous. The wait covers both the stub's PACKED status and the end of
        // loading, before the parcels are read.
        waitUntil { stub.order("ord-1001")!!.status == "PACKED" && detail.loaded() }
        assertEquals(listOf(StubParcel(1.6, "A")), stub.order("ord-1001")!!.parcels)
        assertEquals(true, stub.order("ord-1001")!!.addOrderNote)
        // The two dialogs after finishing ask about the sales document and then the shipment.
        // Answering yes to both makes the stub record each one for the order.
        answer(yes = true)
        answer(yes = true)
        waitUntil { detail.isFinishing }
        assertTrue("ord-1001" in stub.salesDocuments && "ord-1001" in stub.shipments)
        // A finished order closes the screen with RESULT_OK, while cancelling closes it with
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
    }

    @Test
    fun `the multi-package dialog sizes the parcels and refuses weights out of range`() {
        val detail = openOrder("ord-1002")
        // ord-1002 hides the single-box choice and is packed through the multi-package dialog
        // instead.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.boxSmall).visibility)
        detail.findViewById<View>(R.id.openMultiPackageButton).performClick()
        val dialog = latestDialog()
        val parcels = dialog.findViewById<android.widget.LinearLayout>(R.id.containerParcels)
        assertEquals(2, parcels.childCount)
        dialog.findViewById<Button>(R.id.btnPlus).performClick()
        // Plus raises the parcel count from 2 to 3 and adds a third parcel row to the container.
        assertEquals("3", dialog.findViewById<EditText>(R.id.etParcelCount).text.toString())
        assertEquals(3, parcels.childCount)
        dialog.findViewById<Button>(R.id.btnConfirm).performClick()
        // With the added row, confirming fails the weight check. The toast is shown and the dialog
        // stays open.
        assertEquals(detail.getString(R.string.error_weight_range), latestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.btnMinus).performClick()
        // Minus removes the added row. The remaining 2 parcels pass, so the dialog closes.
        dialog.findViewById<Button>(R.id.btnConfirm).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun `pausing sends reason, comment and progress and closes the screen`() {
        val detail = openOrder("ord-1001")
        scan(barcode = "5901234123457")
        detail.findViewById<Button>(R.id.pauseButton).performClick()
        val group = latestDialog().findViewById<RadioGroup>(R.id.pauseReasonGroup)
        // The second reason in the group is the damaged-product reason. The stub stores it as
        // DAMAGED_PRODUCT.
        group.check(group.getChildAt(1).id)
        // The comment is entered with spaces around it. The stub receives it trimmed to "torn
        // box".
        latestDialog().findViewById<EditText>(R.id.pauseCommentInput).setText("  torn box ")
        latestDialog().findViewById<Button>(R.id.btnPause).performClick()
        waitUntil { detail.isFinishing }
        val order = stub.order("ord-1001")!!
        assertTrue(order.paused)
        assertEquals("DAMAGED_PRODUCT", order.pauseReason)
        assertEquals("torn box", order.pauseComment)
        // The progress sent with the pause lists each line's packed units by item id. After one
        // scan that is one unit of it-1001-1.
        assertEquals(listOf(StubPackedItem("it-1001-1", 1)), order.packingProgress!!.items)
        assertEquals(detail.getString(R.string.packing_paused), latestToast())
    }

    @Test
    fun `cancel unlocks the order and closes the screen`() {
        val detail = openOrder("ord-1003")
        // ord-1003 is opened with its warning box showing. The cancel still goes through normally.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.warningBox).visibility)
        detail.findViewById<Button>(R.id.cancelButton).performClick()
        waitUntil { detail.isFinishing }
        // Cancelling unlocks the order, putting it back to READY_FOR_PACKING in the stub.
        assertEquals("READY_FOR_PACKING", stub.order("ord-1003")!!.status)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).resultCode)
    }
}
