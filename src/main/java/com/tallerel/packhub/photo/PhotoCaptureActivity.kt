package com.tallerel.packhub.photo

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope

import com.tallerel.packhub.AppDefaults
import com.tallerel.packhub.R
import com.tallerel.packhub.appContainer
import com.tallerel.packhub.camera.CameraPreviewActivity
import com.tallerel.packhub.network.ApiResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Packing photos of one order: take (encode, upload, thumbnail), delete the last one taken here,
 * done returns RESULT_OK with the extra "photoCount", the order's photo count.
 */
@Suppress("DEPRECATION")
class PhotoCaptureActivity : CameraPreviewActivity() {

    override val permissionDeniedMessage = R.string.photo_camera_permission_denied

    private val api by lazy { appContainer.api }
    private val orderId by lazy { intent.getStringExtra(EXTRA_ORDER_ID) ?: "" }
    private val maxPhotos by lazy { intent.getIntExtra(EXTRA_MAX_PHOTOS, 0) }
    private var count = 0
    private var busy = false

    /** Photos uploaded on this screen, oldest first, with their thumbnails. */
    private val taken = mutableListOf<Pair<String, View>>()

    private lateinit var countText: TextView
    private lateinit var progress: View
    private lateinit var thumbnails: LinearLayout
    private lateinit var deleteLastButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_capture)
        count = intent.getIntExtra(EXTRA_COUNT, 0)
        countText = findViewById(R.id.photoCountText)
        progress = findViewById(R.id.photoProgress)
        thumbnails = findViewById(R.id.thumbnailsContainer)
        deleteLastButton = findViewById(R.id.deleteLastPhotoButton)
        findViewById<Button>(R.id.takePhotoButton).setOnClickListener { takePhoto() }
        deleteLastButton.setOnClickListener { deleteLastPhoto() }
        findViewById<Button>(R.id.donePhotosButton).setOnClickListener { done() }
        onBackPressedDispatcher.addCallback(this) { done() }
        showState()
        startCamera()
    }

    private fun done() {
        setResult(RESULT_OK, Intent().putExtra("photoCount", count))
        finish()
    }

    private fun showState() {
        countText.text = getString(R.string.photo_count, count, maxPhotos)
        progress.visibility = if (busy) View.VISIBLE else View.GONE
        deleteLastButton.isEnabled = !busy && taken.isNotEmpty()
    }

    private fun takePhoto() {
        val camera = camera ?: return
        if (busy) return
        busy = true
        showState()
        camera.takePicture(null, null) { jpeg, _ ->
            // The preview stops after a picture; it is started again for the next one.
            this.camera?.startPreview()
            upload(jpeg ?: ByteArray(0))
        }
    }

    private fun upload(jpeg: ByteArray) {
        lifecycleScope.launch {
            val photo = withContext(Dispatchers.Default) {
                PackingPhotoEncoder.encode(
                    jpeg,
                    backCameraOrientation(),
                    AppDefaults.PACKING_PHOTO_MAX_EDGE_PX,
                    AppDefaults.PACKING_PHOTO_JPEG_QUALITY,
                )
            }
            if (photo == null) {
                Toast.makeText(this@PhotoCaptureActivity, R.string.photo_error_capture, Toast.LENGTH_SHORT).show()
            } else {
                when (val result = api.uploadPackingPhoto(orderId, photo)) {
                    is ApiResult.Success -> {
                        count = result.value.count
                        addThumbnail(result.value.photoId, photo)
                    }
                    else -> Toast.makeText(this@PhotoCaptureActivity, uploadErrorMessage(result), Toast.LENGTH_SHORT).show()
                }
            }
            busy = false
            showState()
        }
    }

    private fun addThumbnail(photoId: String, photo: ByteArray) {
        val view = LayoutInflater.from(this).inflate(R.layout.item_packing_photo_thumbnail, thumbnails, false)
        view.findViewById<ImageView>(R.id.thumbnailImage)
            .setImageBitmap(PackingPhotoEncoder.thumbnail(photo, AppDefaults.PACKING_PHOTO_THUMBNAIL_EDGE_PX))
        thumbnails.addView(view)
        taken.add(photoId to view)
    }

    private fun deleteLastPhoto() {
        val (photoId, view) = taken.lastOrNull() ?: return
        if (busy) return
        busy = true
        showState()
        lifecycleScope.launch {
            when (val result = api.deletePackingPhoto(orderId, photoId)) {
                is ApiResult.Success -> {
                    taken.removeAt(taken.lastIndex)
                    thumbnails.removeView(view)
                    count = (count - 1).coerceAtLeast(0)
                }
                else -> Toast.makeText(this@PhotoCaptureActivity, deleteErrorMessage(result), Toast.LENGTH_SHORT).show()
            }
            busy = false
            showState()
        }
    }

    /** Degrees the back camera's picture is turned from upright; 0 when the camera says none. */
    private fun backCameraOrientation(): Int {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return info.orientation
        }
        return 0
    }

    companion object {
        private const val EXTRA_ORDER_ID = "orderId"
        private const val EXTRA_COUNT = "count"
        private const val EXTRA_MAX_PHOTOS = "maxPhotos"

        fun intent(context: Context, orderId: String, count: Int, maxPhotos: Int): Intent =
            Intent(context, PhotoCaptureActivity::class.java)
                .putExtra(EXTRA_ORDER_ID, orderId)
                .putExtra(EXTRA_COUNT, count)
                .putExtra(EXTRA_MAX_PHOTOS, maxPhotos)
    }
}
