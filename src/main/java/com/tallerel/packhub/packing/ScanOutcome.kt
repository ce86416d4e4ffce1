/*
 * Results of one product scan: variants with a list carry the rewritten order items, and the
 * objects report a scan that changed nothing.
 */
package com.tallerel.packhub.packing

import com.tallerel.packhub.order.model.OrderItem

sealed class ScanOutcome {
    /**
     * playSound is true only for single-increment scans, not for scans with an explicit packed
     * quantity.
     */
    data class ItemFullyPacked(val updatedList: List<OrderItem>, val playSound: Boolean) : ScanOutcome()
    data class OrderFullyPacked(val updatedList: List<OrderItem>, val playSound: Boolean) : ScanOutcome()
    data class PartiallyPacked(val updatedList: List<OrderItem>, val playSound: Boolean) : ScanOutcome()
    data class Reset(val updatedList: List<OrderItem>) : ScanOutcome()
    object OrderAlreadyFullyPacked : ScanOutcome()
    object NoProductSelected : ScanOutcome()
    object ProductAlreadyPacked : ScanOutcome()
    object ProductNotOnList : ScanOutcome()
}
