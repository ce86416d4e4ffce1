package com.tallerel.packhub.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.tallerel.packhub.AppDefaults
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Converts a raw camera JPEG into an upload-ready JPEG:
 *
 *  - decoded **subsampled** so a large frame is never fully materialised,
 *  - downscaled so the long edge is ≤ the requested max edge,
 *  - rotated upright,
 *  - metadata dropped by recompressing to a fresh JPEG.
 *
 * Pure bitmap work, no Android Context — the rotation is supplied by the caller.
 */
object PackingPhotoEncoder {

    /**
     * @param jpeg raw camera JPEG bytes
     * @param rotationDegrees how many degrees to rotate so the photo is upright
     * @return compressed JPEG bytes ≤ [maxEdge] on the long edge, or null if the
     *   input could not be decoded as an image
     */
    fun encode(
        jpeg: ByteArray,
        rotationDegrees: Int,
        maxEdge: Int = AppDefaults.PACKING_PHOTO_MAX_EDGE_PX,
        quality: Int = AppDefaults.PACKING_PHOTO_JPEG_QUALITY,
    ): ByteArray? {
        // An undecodable input yields null here, so encode returns null without allocating
        // anything.
        val decoded = decodeScaled(jpeg, maxEdge) ?: return null
        val rotated = rotate(decoded, rotationDegrees)
        return try {
            ByteArrayOutputStream().use { out ->
                // Re-encoding here drops the source EXIF block entirely.
                rotated.compress(Bitmap.CompressFormat.JPEG, quality, out)
                out.toByteArray()
            }
        } finally {
            // rotate returns the same instance when no turn is needed, so recycling both would
            // free it twice.
            if (rotated !== decoded) rotated.recycle()
            decoded.recycle()
        }
    }

    /** Small downscaled bitmap of the photo. */
    fun thumbnail(jpeg: ByteArray, maxEdge: Int = AppDefaults.PACKING_PHOTO_THUMBNAIL_EDGE_PX): Bitmap? = decodeScaled(jpeg, maxEdge)

    private fun decodeScaled(jpeg: ByteArray, maxEdge: Int): Bitmap? {
        // The bounds-only pass reads the dimensions without allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, bounds)
        // Non-positive bounds mean the image header could not be read.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxEdge)
        }
        val sampled = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, options) ?: return null

        // inSampleSize is a power-of-two decimation; finish with an exact scale.
        val (scaledW, scaledH) = scaledSize(sampled.width, sampled.height, maxEdge)
        // An image already within maxEdge is returned as decoded, with no extra copy.
        if (scaledW == sampled.width && scaledH == sampled.height) return sampled
        val exact = Bitmap.createScaledBitmap(sampled, scaledW, scaledH, true)
        // createScaledBitmap may hand back its input, which must then stay alive as the result.
        if (exact !== sampled) sampled.recycle()
        return exact
    }

    private fun rotate(bitmap: Bitmap, rotationDegrees: Int): Bitmap {
        // Normalises to 0..359, e.g. -90 becomes 270 and 450 becomes 90.
        val degrees = ((rotationDegrees % 360) + 360) % 360
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Largest power-of-two divisor that keeps the decoded long edge ≥ [maxEdge]. */
    internal fun sampleSize(width: Int, height: Int, maxEdge: Int): Int {
        val longEdge = max(width, height)
        var size = 1
        // E.g. a 4000 px long edge with maxEdge 1600: 4000/2 = 2000 ≥ 1600 gives 2, and 4000/4 =
        // 1000 stops, so the decode is 2000 px and scaledSize trims it to 1600.
        while (longEdge / (size * 2) >= maxEdge) size *= 2
        return size
    }

    /** Final dimensions with the long edge capped at [maxEdge], aspect preserved. */
    internal fun scaledSize(width: Int, height: Int, maxEdge: Int): Pair<Int, Int> {
        val longEdge = max(width, height)
        if (longEdge <= maxEdge) return width to height
        // E.g. 2000x1500 with maxEdge 1600 gives scale 0.8, so 1600x1200.
        val scale = maxEdge.toDouble() / longEdge
        // The floor of 1 keeps a very thin image from collapsing to zero width or height.
        val w = max(1, (width * scale).roundToInt())
        val h = max(1, (height * scale).roundToInt())
        return w to h
    }
}
