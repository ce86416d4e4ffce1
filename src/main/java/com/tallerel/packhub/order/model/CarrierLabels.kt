/*
 * Produces display labels that show the localized value_none string for a missing or NONE value
 * instead of the enum's own text.
 */
package com.tallerel.packhub.order.model

import android.content.Context

import com.tallerel.packhub.R

/**
 * The receiver is nullable so orders without a carrier still get a label.
 */
fun Carrier?.displayLabel(context: Context): String {
    return if (this == null || this == Carrier.NONE) context.getString(R.string.value_none) else toString()
}

fun CarrierAccountId.displayLabel(context: Context): String {
    return if (this == CarrierAccountId.NONE) context.getString(R.string.value_none) else toString()
}
