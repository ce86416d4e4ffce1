package com.tallerel.packhub.ui

import android.content.Context
import android.graphics.Typeface
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.tallerel.packhub.R

/**
 * App font family — Geist, bundled under res/font.
 *
 * Each accessor returns null when the font cannot be loaded.
 */
object AppFonts {

    fun regular(context: Context): Typeface? = font(context, R.font.geist_regular)

    fun semibold(context: Context): Typeface? = font(context, R.font.geist_semibold)

    fun mono(context: Context): Typeface? = font(context, R.font.geist_mono_medium)

    /**
     * Any exception while loading the font becomes null, so callers keep their current typeface.
     */
    private fun font(context: Context, resId: Int): Typeface? =
        runCatching { ResourcesCompat.getFont(context, resId) }.getOrNull()

    /**
     * Picks the app typeface matching the view's current style: monospace stays
     * mono, buttons and bold text get semibold, everything else regular.
     */
    fun typefaceFor(view: TextView): Typeface? {
        val current = view.typeface
        val ctx = view.context
        return when {
            // Checked first so bold monospace stays mono instead of becoming semibold.
            isMonospace(current) -> mono(ctx)
            // Buttons get semibold whatever weight they currently have.
            view is Button -> semibold(ctx)
            current != null && current.isBold -> semibold(ctx)
            else -> regular(ctx)
        }
    }

    /**
     * Only these two instances count as monospace; any other monospace face falls through to
     * regular or semibold.
     */
    private fun isMonospace(tf: Typeface?): Boolean =
        tf != null && (tf == Typeface.MONOSPACE || tf == Typeface.create(Typeface.MONOSPACE, Typeface.BOLD))
}
