package com.tallerel.packhub

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import com.tallerel.packhub.camera.CameraScanActivity
import com.tallerel.packhub.photo.PhotoCaptureActivity
import com.tallerel.packhub.stubs.camera.StandInCamera
import com.tallerel.packhub.stubs.station.StubParcel
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {
    @get:Rule
    val station = StationRule()
    private val stub get() = station.stub

    @Before
    fun camera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    /** An NV21 preview frame of the size the camera was set to, showing an EAN-13 barcode. */
    private fun frameShowing(ean: String): ByteArray {
        val size = StandInCamera.previewing.parameters.previewSize
        val bars = EAN13Writer().encode(ean, BarcodeFormat.EAN_13, size.width * 3 / 4, size.height / 2)
        val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
        val left = (size.width - bars.width) / 2
        val top = (size.height - bars.height) / 2
        for (y in 0 until bars.height) for (x in 0 until bars.width) {
            if (bars[x, y]) frame[(top + y) * size.width + left + x] = 0
        }
        return frame
    }

    @Test
    fun `a barcode seen by the camera comes back to the order as a scan`() {
        val detail = openOrder("ord-1001")
        detail.findViewById<View>(R.id.cameraScanButton).performClick()
        val request = shadowOf(detail).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(CameraScanActivity::class.java, request.intent).setup().get()
        (Shadow.extract<StandInCamera>(StandInCamera.previewing)).invokePreviewCallback(frameShowing("5901234123457"))

        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        waitUntil { true }
        assertEquals(detail.getString(R.string.packed_items_count, 0, 2), detail.textOf(R.id.packedInfoText))
        assertEquals(
            detail.getString(R.string.item_packed_count, 1, 2),
            detail.findViewById<ListView>(R.id.orderItemsListView).row(0).findViewById<android.widget.TextView>(R.id.text2Right).text,
        )
    }

    @Test
    fun `a refused camera permission closes the scanner with its message`() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        for ((rationale, message) in listOf(true to R.string.camera_permission_denied, false to R.string.camera_permission_permanently_denied)) {
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale)
            val scanner = Robolectric.buildActivity(CameraScanActivity::class.java).setup().get()
            val request = shadowOf(scanner).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            assertEquals(scanner.getString(message), latestToast())
            assertTrue(scanner.isFinishing)
        }
    }

    @Test
    fun `required packing photos are taken, uploaded, deleted and let the multi-parcel order finish`() {
        StandInCamera.picture = File("target/camera-test.jpg").apply {
            ImageIO.write(BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB), "jpg", this)
        }
        val detail = openOrder("ord-1002")
        detail.findViewById<View>(R.id.openMultiPackageButton).performClick()
        latestDialog().findViewById<Button>(R.id.btnConfirm).performClick()
        scan(barcode = "5907777000011", packedQty = 4)
        scan(barcode = "5907777000028")
        val request = shadowOf(detail).nextStartedActivityForResult
        val photos = Robolectric.buildActivity(PhotoCaptureActivity::class.java, request.intent).setup().get()
        val thumbnails = photos.findViewById<LinearLayout>(R.id.thumbnailsContainer)
        fun take() {
            photos.findViewById<Button>(R.id.takePhotoButton).performClick()
            waitUntil { photos.findViewById<View>(R.id.photoProgress).visibility == View.GONE }
        }
        take()
        assertEquals(photos.getString(R.string.photo_count, 1, 2), photos.textOf(R.id.photoCountText))
        assertEquals(1, thumbnails.childCount)
        photos.findViewById<Button>(R.id.deleteLastPhotoButton).performClick()
        waitUntil { thumbnails.childCount == 0 && photos.findViewById<View>(R.id.photoProgress).visibility == View.GONE }
        assertTrue(stub.order("ord-1002")!!.photos.isEmpty())
        take()
        val uploaded = ImageIO.read(ByteArrayInputStream(stub.order("ord-1002")!!.photos.values.single()))
        assertEquals(1600, maxOf(uploaded.width, uploaded.height))

        photos.findViewById<Button>(R.id.donePhotosButton).performClick()
        assertEquals(1, shadowOf(photos).resultIntent.getIntExtra("photoCount", -1))
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(photos).resultIntent)
        waitUntil { stub.order("ord-1002")!!.status == "PACKED" }
        assertEquals(listOf(StubParcel(28.0, "B"), StubParcel(14.5, "B")), stub.order("ord-1002")!!.parcels)
        assertEquals("1", detail.textOf(R.id.packingPhotoCountText))
    }
}
