/*
 * Fixed reasons for pausing packing, each tied to a string resource for its label.
 */
package com.tallerel.packhub.order.model

import com.tallerel.packhub.R

enum class PausePackingReason(val labelRes: Int) {
    OUT_OF_STOCK(R.string.pause_reason_out_of_stock),
    DAMAGED_PRODUCT(R.string.pause_reason_damaged_product),
    OTHER(R.string.pause_reason_other)
}
