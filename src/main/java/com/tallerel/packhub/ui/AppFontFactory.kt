package com.tallerel.packhub.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

/**
 * Creates each inflated view as the inflater would and gives every [TextView] the app font
 * ([applyAppFont]). Installed by LocaleAwareActivity.
 */
object AppFontFactory : LayoutInflater.Factory2 {

    /**
     * Packages tried for a tag without one, in the order the platform inflater tries them.
     */
    private val prefixes = listOf("android.widget.", "android.webkit.", "android.app.", "android.view.")

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val inflater = LayoutInflater.from(context)
        val view = if (name.contains('.')) {
            create(inflater, context, name, null, attrs)
        } else {
            prefixes.firstNotNullOfOrNull { create(inflater, context, name, it, attrs) }
        }
        (view as? TextView)?.applyAppFont()
        // Null leaves the tag (e.g. <fragment>) to the inflater's own handling.
        return view
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
        onCreateView(null, name, context, attrs)

    private fun create(inflater: LayoutInflater, context: Context, name: String, prefix: String?, attrs: AttributeSet): View? =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                inflater.createView(context, name, prefix, attrs)
            } else {
                inflater.createView(name, prefix, attrs)
            }
        } catch (_: ClassNotFoundException) {
            null
        } catch (_: InflateException) {
            null
        }
}
