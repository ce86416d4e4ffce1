@file:JvmName("AppFontsKt")

package com.tallerel.packhub.ui

import android.widget.TextView

/** Applies the app font matching this view's current style, if it can be loaded. */
fun TextView.applyAppFont() {
    // On null the view keeps the typeface it already had.
    AppFonts.typefaceFor(this)?.let { typeface = it }
}
