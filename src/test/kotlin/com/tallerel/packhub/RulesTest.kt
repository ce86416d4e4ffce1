/*
 * Checks the pure rules beneath the packing and setup screens with plain values, without a
 * station. It covers: scan matching and counting, progress snapshots and restore order, the order
 * of the finish checks, the registration gate, the update decision, counters and photo limits,
 * photo scaling, photo error messages, and which hosts the network scan covers. Each test feeds
 * hand-built items or responses in and compares the returned outcome. Most cases trace one
 * concrete number through the rule.
 */
package com.tallerel.packhub

import com.tallerel.packhub.device.MessageDuration
import com.tallerel.packhub.device.RegistrationGate
import com.tallerel.packhub.device.RegistrationStatus
import com.tallerel.packhub.device.registrationGate
import com.tallerel.packhub.network.ApiResult
import com.tallerel.packhub.network.OrderCountResponse
import com.tallerel.packhub.order.model.OrderItem
import com.tallerel.packhub.order.model.PackedItem
import com.tallerel.packhub.order.model.PackingPhotosMode
import com.tallerel.packhub.order.model.PackingProgress
import com.tallerel.packhub.order.model.Product
import com.tallerel.packhub.order.model.Settings
import com.tallerel.packhub.packing.FinishPackingCheck
import com.tallerel.packhub.packing.PackingProgressRestore
import com.tallerel.packhub.packing.ScanOutcome
import com.tallerel.packhub.packing.ScanProcessor
import com.tallerel.packhub.packing.canFinishCollecting
import com.tallerel.packhub.photo.PackingPhotoEncoder
import com.tallerel.packhub.photo.deleteErrorMessage
import com.tallerel.packhub.photo.uploadErrorMessage
import com.tallerel.packhub.update.UpdateDecision
import com.tallerel.packhub.update.UpdateInfo
import com.tallerel.packhub.update.UpdateSource
import com.tallerel.packhub.update.decideUpdate
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Builds a line whose name and SKU are the same. The line is both still to pack and ordered in
     * the given quantity, so nothing is packed yet. The item id defaults to the SKU, which the
     * progress test relies on.
     */
    private fun item(ean: String, sku: String, quantity: Int, id: String? = sku) =
        OrderItem(Product(sku, sku, ean, null, "pcs"), quantity, quantity, id)

    private val mug = item("590", "MUG", 3)
    /**
     * The box has an empty barcode, so it can only be matched by SKU.
     */
    private val box = item("", "BOX", 1)

    @Test
    fun `scans match the barcode before the sku and count packed units`() {
        val both = item("591", "MUG", 2)
        // Barcode 591 and SKU MUG match different lines. The line with barcode 591 drops from 2 to
        // 1 while the mug line stays at 3, so the barcode wins over the SKU.
        val byBarcode = ScanProcessor.processScan(listOf(mug, both), false, "591", "MUG", -1) as ScanOutcome.PartiallyPacked
        assertEquals(listOf(1, 3), byBarcode.updatedList.map { it.quantity })
        assertTrue(byBarcode.playSound)

        // A quantity of 2 packs two units at once. The mug goes from 3 to 1, and this counted scan
        // plays no sound.
        val total = ScanProcessor.processScan(listOf(mug, box), false, null, "MUG", 2) as ScanOutcome.PartiallyPacked
        assertEquals(1, total.updatedList.first().quantity)
        assertEquals(false, total.playSound)

        // The empty barcode is passed over, so BOX is matched by SKU. Its single unit finishes
        // that line, while MUG stays first in the list.
        val last = ScanProcessor.processScan(listOf(mug, box), false, "", "BOX", -1) as ScanOutcome.ItemFullyPacked
        assertEquals(listOf("MUG", "BOX"), last.updatedList.map { it.product.sku })
        // Packing all 3 mugs by barcode leaves no units anywhere, so the outcome is the whole
        // order packed.
        val done = ScanProcessor.processScan(last.updatedList, false, "590", null, 3)
        assertTrue(done is ScanOutcome.OrderFullyPacked)
    }

    @Test
    fun `scans that change nothing are rejected, and 0 resets a line`() {
        val packed = box.copy(quantity = 0)
        // With the flag set, even a quantity of 0 returns already-fully-packed rather than a
        // reset.
        assertEquals(ScanOutcome.OrderAlreadyFullyPacked, ScanProcessor.processScan(listOf(packed), true, null, "BOX", 0))
        // An empty barcode with no SKU counts as no product chosen, not as an unknown one.
        assertEquals(ScanOutcome.NoProductSelected, ScanProcessor.processScan(listOf(box), false, "", null, -1))
        assertEquals(ScanOutcome.ProductNotOnList, ScanProcessor.processScan(listOf(box), false, "999", null, -1))
        assertEquals(ScanOutcome.ProductAlreadyPacked, ScanProcessor.processScan(listOf(packed, mug), false, null, "BOX", -1))
        // A quantity of 0 on the finished box puts it back to its ordered 1, with the mug's 3
        // untouched.
        val reset = ScanProcessor.processScan(listOf(packed, mug), false, null, "BOX", 0) as ScanOutcome.Reset
        assertEquals(listOf(1, 3), reset.updatedList.map { it.quantity })
    }

    @Test
    fun `packing progress is snapshotted per line and restored in open, untouched, packed order`() {
        // Lines without an item id give no snapshot at all, rather than an empty one.
        assertNull(PackingProgressRestore.packedItems(listOf(mug.copy(itemId = null))))
        val partly = mug.copy(quantity = 1)
        // Only started lines are saved, each as its packed units. The mug left at 1 of 3 gives MUG
        // with 2, and the untouched box is left out.
        assertEquals(listOf(PackedItem("MUG", 2)), PackingProgressRestore.packedItems(listOf(partly, box)))

        val lamp = item("592", "LAMP", 2)
        val progress = PackingProgress(listOf(PackedItem("BOX", 5), PackedItem("LAMP", 1), PackedItem(null, 1)))
        // Progress is matched by item id. BOX with 5 is capped at its 1 unit and ends at 0 left,
        // LAMP with 1 leaves 1 of 2, and the entry with no id is ignored.
        val restored = PackingProgressRestore.apply(listOf(box, mug, lamp), progress)
        // The restored order puts the partly packed lamp first, then the untouched mug, then the
        // finished box.
        assertEquals(listOf("LAMP" to 1, "MUG" to 3, "BOX" to 0), restored.map { it.product.sku to it.quantity })
        // Two lines got progress back, the box and the lamp, so the count is 2.
        assertEquals(2, PackingProgressRestore.restoredCount(restored))
    }

    @Test
    fun `finishing is checked in order - already finished, box, multi-package, photo`() {
        // With the first argument true, the result is already-finished even though other checks
        // would fail too. The checks run in the order the test name gives.
        assertEquals(FinishPackingCheck.AlreadyFinished, canFinishCollecting(true, true, false, false, true))
        assertEquals(FinishPackingCheck.BoxNotSelected, canFinishCollecting(false, true, false, false, true))
        // This call uses only four arguments, so the fifth takes its default.
        assertEquals(FinishPackingCheck.MultiPackageNotConfigured, canFinishCollecting(false, true, false, true))
        assertEquals(FinishPackingCheck.PhotoRequired, canFinishCollecting(false, false, false, false, true))
        assertEquals(FinishPackingCheck.Allowed, canFinishCollecting(false, true, true, false))
    }

    @Test
    fun `only a registered device passes the registration gate`() {
        assertEquals(RegistrationGate.Proceed, registrationGate(RegistrationStatus.REGISTERED))
        // Only the too-many-collectors block asks for a long message. The other blocks use the
        // default duration.
        assertEquals(RegistrationGate.Blocked(R.string.error_max_collectors_exceeded, MessageDuration.LONG),
            registrationGate(RegistrationStatus.MAX_COLLECTORS_EXCEEDED))
        assertEquals(RegistrationGate.Blocked(R.string.error_backend_connection), registrationGate(RegistrationStatus.CONNECTION_ERROR))
        assertEquals(RegistrationGate.Blocked(R.string.status_registration_waiting), registrationGate(RegistrationStatus.WAITING))
        assertEquals(RegistrationGate.Blocked(R.string.error_not_registered), registrationGate(RegistrationStatus.UNKNOWN))
    }

    @Test
    fun `an update is offered only for a newer build, from the station only when it has the apk`() {
        fun info(build: String, station: String?, apk: Boolean) = UpdateInfo("2026.5", build, "https://u/a.apk", apk, station)
        // An equal build number is no update, even though the version name is newer.
        assertEquals(UpdateDecision.NoUpdate, decideUpdate(260401, "2026.4", info("260401", "2026.5", true)))
        // A build value that is not a number gives no update rather than an error.
        assertEquals(UpdateDecision.NoUpdate, decideUpdate(260401, "2026.4", info("next", "2026.5", true)))
        // A higher build, with the station offering this version and holding the apk, is served
        // from the station with the flag false.
        assertEquals(UpdateDecision.Available("2026.5", "260402", UpdateSource.Station, false),
            decideUpdate(260401, "2026.4", info("260402", "2026.5", true)))
        // With no station version, the same build comes from the external link and the flag is
        // true.
        assertEquals(UpdateDecision.Available("2026.5", "260402", UpdateSource.External("https://u/a.apk"), true),
            decideUpdate(260401, "2026.4", info("260402", null, true)))
        assertEquals(UpdateSource.External("https://u/a.apk"),
            (decideUpdate(260401, "2026.4", info("260402", "2026.5", false)) as UpdateDecision.Available).source)
    }

    @Test
    fun `counters, photo limits and photo sizes`() {
        assertEquals(3, OrderCountResponse(3).packing)
        // The packing count is the first number minus the second: 3 minus 2 gives 1.
        assertEquals(1, OrderCountResponse(3, 2).packing)
        // 1 minus 4 would be negative, so the count stops at 0.
        assertEquals(0, OrderCountResponse(1, 4).packing)
        // A limit of 0 means none was set, and the photo limit falls back to 10.
        assertEquals(10, Settings(true, true, maxPackingPhotos = 0).photoLimit)
        assertEquals(4, Settings(true, true, maxPackingPhotos = 4).photoLimit)
        assertEquals(PackingPhotosMode.OFF, Settings(true, true).photosMode)
        // Halving 4000 gives 2000, still at least 1600, so the factor is 2. For 3000, one halving
        // gives 1500, below 1600, so the factor stays 1.
        assertEquals(2, PackingPhotoEncoder.sampleSize(4000, 3000, 1600))
        assertEquals(1, PackingPhotoEncoder.sampleSize(3000, 2000, 1600))
        // The longer side is scaled to 1600 and the other side keeps the ratio: 2000 by 1500
        // becomes 1600 by 1200.
        assertEquals(1600 to 1200, PackingPhotoEncoder.scaledSize(2000, 1500, 1600))
        // Images already within 1600 keep their size.
        assertEquals(800 to 600, PackingPhotoEncoder.scaledSize(800, 600, 1600))
        // A 4000 by 1 image scales its short side to 0.4, which is kept at 1 rather than 0.
        assertEquals(1600 to 1, PackingPhotoEncoder.scaledSize(4000, 1, 1600))
    }

    @Test
    fun `photo errors map to their messages`() {
        assertEquals(R.string.error_network, uploadErrorMessage(ApiResult.NetworkError(IOException())))
        assertEquals(R.string.photo_error_not_collecting, uploadErrorMessage(ApiResult.HttpError(409)))
        // A 422 maps to the limit message only when its body says LIMIT_EXCEEDED. Otherwise it
        // maps to the general upload error.
        assertEquals(R.string.photo_error_limit, uploadErrorMessage(ApiResult.HttpError(422, "LIMIT_EXCEEDED")))
        assertEquals(R.string.photo_error_upload, uploadErrorMessage(ApiResult.HttpError(422)))
        assertEquals(R.string.photo_error_disk_full, uploadErrorMessage(ApiResult.HttpError(507)))
        assertEquals(R.string.photo_error_not_collecting, deleteErrorMessage(ApiResult.HttpError(409)))
        // Delete errors map 409 like upload errors do, but 507 gives the general delete error
        // rather than disk full.
        assertEquals(R.string.photo_error_delete, deleteErrorMessage(ApiResult.HttpError(507)))
    }

    @Test
    fun `the scanned subnet holds its hosts, and unscannable sizes fall back to a 24`() {
        val settings = SettingsActivity()
        // A /24 covers 256 addresses; leaving out the network and broadcast ones gives 254 hosts,
        // from .1 to .254.
        val slash24 = settings.hostsInSubnet("192.168.7.42", 24)
        assertEquals(254, slash24.size)
        assertEquals("192.168.7.1" to "192.168.7.254", slash24.first() to slash24.last())
        assertEquals(listOf("10.1.2.5", "10.1.2.6"), settings.hostsInSubnet("10.1.2.6", 30))
        // A /23 covers 512 addresses, so 510 hosts.
        assertEquals(510, settings.hostsInSubnet("10.1.3.6", 23).size)
        // Masks outside the scanned range, 22 and 31 here, fall back to the /24 around the
        // address.
        assertEquals(slash24, settings.hostsInSubnet("192.168.7.42", 22))
        assertEquals(slash24, settings.hostsInSubnet("192.168.7.42", 31))
    }
}
