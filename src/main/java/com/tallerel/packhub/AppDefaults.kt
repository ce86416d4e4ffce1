package com.tallerel.packhub

/**
 * Single source of truth for non-secret application defaults and scan timing.
 */
object AppDefaults {

    // Default backend port
    const val BACKEND_PORT = 55777

    // Network scan configuration
    const val NETWORK_SCAN_TIMEOUT_MS = 500L
    const val NETWORK_SCAN_RETRY_ATTEMPTS = 2
    /**
     * Limits how many host addresses a single network scan probes.
     */
    const val NETWORK_SCAN_MAX_HOSTS = 512L
    const val NETWORK_SCAN_MAX_CONCURRENCY = 64

    // Analysis size and cadence for camera preview frames.
    const val CAMERA_SCAN_ANALYSIS_WIDTH = 640
    const val CAMERA_SCAN_ANALYSIS_HEIGHT = 480
    const val CAMERA_SCAN_ANALYSIS_INTERVAL_MS = 200L

    // Parcel weight validation (kg).
    const val MIN_PARCEL_WEIGHT_KG = 0.0
    /**
     * Weights outside 0 to 1000 kg count as invalid.
     */
    const val MAX_PARCEL_WEIGHT_KG = 1000.0

    // Packing photo compression
    const val PACKING_PHOTO_MAX_EDGE_PX = 1600
    /**
     * JPEG quality runs from 0 to 100, so 80 trades some detail for smaller photos.
     */
    const val PACKING_PHOTO_JPEG_QUALITY = 80
    const val PACKING_PHOTO_THUMBNAIL_EDGE_PX = 160

    // APK download limits/timeouts
    const val APK_DOWNLOAD_READ_TIMEOUT_SECONDS = 30L
    const val APK_DOWNLOAD_BUFFER_SIZE_BYTES = 65536
}
