package com.tallerel.packhub.camera

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.os.SystemClock
import android.widget.Button

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

import com.tallerel.packhub.AppDefaults
import com.tallerel.packhub.R

import kotlin.math.abs

/**
 * Scans one barcode with the back camera: preview frames are decoded with zxing, at most one per
 * [AppDefaults.CAMERA_SCAN_ANALYSIS_INTERVAL_MS]. The first text found returns RESULT_OK with the
 * extra "barcode"; close returns RESULT_CANCELED.
 */
@Suppress("DEPRECATION")
class CameraScanActivity : CameraPreviewActivity(), Camera.PreviewCallback {

    override val permissionDeniedMessage = R.string.camera_permission_denied

    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                    BarcodeFormat.CODE_128, BarcodeFormat.QR_CODE,
                ),
            ),
        )
    }
    private var frameWidth = 0
    private var frameHeight = 0
    private var lastAnalysis = -AppDefaults.CAMERA_SCAN_ANALYSIS_INTERVAL_MS
    private var torchOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_scan)
        findViewById<Button>(R.id.closeScanButton).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        findViewById<Button>(R.id.toggleTorchButton).setOnClickListener { toggleTorch() }
        startCamera()
    }

    override fun onCameraOpened(camera: Camera) {
        val parameters = camera.parameters
        // The preview size nearest the analysis size keeps each decoded frame small.
        parameters.supportedPreviewSizes
            ?.minByOrNull {
                abs(it.width - AppDefaults.CAMERA_SCAN_ANALYSIS_WIDTH) + abs(it.height - AppDefaults.CAMERA_SCAN_ANALYSIS_HEIGHT)
            }
            ?.let { parameters.setPreviewSize(it.width, it.height) }
        camera.parameters = parameters
        val size = camera.parameters.previewSize
        frameWidth = size.width
        frameHeight = size.height
        torchOn = false
        camera.setPreviewCallback(this)
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        val now = SystemClock.elapsedRealtime()
        if (data == null || isFinishing || now - lastAnalysis < AppDefaults.CAMERA_SCAN_ANALYSIS_INTERVAL_MS) return
        lastAnalysis = now
        // The Y plane of the NV21 frame is the luminance zxing reads.
        val source = PlanarYUVLuminanceSource(data, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false)
        val text = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (_: ReaderException) {
            null
        } finally {
            reader.reset()
        }
        if (text != null) {
            setResult(RESULT_OK, Intent().putExtra("barcode", text))
            finish()
        }
    }

    private fun toggleTorch() {
        val camera = camera ?: return
        val parameters = camera.parameters
        // Cameras without a torch mode leave the button without effect.
        if (parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) != true) return
        torchOn = !torchOn
        parameters.flashMode = if (torchOn) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        camera.parameters = parameters
    }
}
