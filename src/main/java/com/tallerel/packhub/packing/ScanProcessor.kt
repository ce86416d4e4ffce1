package com.tallerel.packhub.packing

import com.tallerel.packhub.order.model.OrderItem

object ScanProcessor {

    /**
     * Pure function: processes a single product scan against the current order state.
     *
     * @param orderItems    Current list of order items (quantity = remaining to pack)
     * @param fullyPacked   Current fully-packed flag for the order
     * @param barcode       Scanned barcode (null when SKU lookup used)
     * @param sku           SKU string (null when barcode used)
     * @param packedQty     Quantity packed this scan; 0 = full reset, -1 = increment
     * @return ScanOutcome describing what happened
     */
    fun processScan(
        orderItems: List<OrderItem>,
        fullyPacked: Boolean,
        barcode: String?,
        sku: String?,
        packedQty: Int
    ): ScanOutcome {
        // A fully packed order rejects every scan, including resets.
        if (fullyPacked) return ScanOutcome.OrderAlreadyFullyPacked

        if (barcode.isNullOrEmpty() && sku.isNullOrEmpty()) return ScanOutcome.NoProductSelected

        // A non-empty barcode wins over the SKU, and only the first matching item is used.
        val prod = (if (barcode.isNullOrEmpty())
            orderItems.firstOrNull { it.product.sku == sku }
        else
            orderItems.firstOrNull { it.product.ean == barcode })
            ?: return ScanOutcome.ProductNotOnList

        if (packedQty == 0) {
            val resetItem = prod.copy(quantity = prod.origQuantity)
            // The item is replaced by identity, so it keeps its position and its remaining
            // quantity returns to the original.
            return ScanOutcome.Reset(orderItems.map { if (it === prod) resetItem else it })
        }

        if (packedQty == -1 && prod.quantity == 0) return ScanOutcome.ProductAlreadyPacked

        val playSound = packedQty == -1
        // A positive packedQty is the total count packed, and the +1 offsets the decrement below.
        // For example, origQuantity 5 and packedQty 2 give qty 4, so 3 remain.
        val qty = if (packedQty > 0) prod.origQuantity - packedQty + 1 else prod.quantity
        val others = orderItems.filter { it !== prod }

        return when {
            // Partly packed items move to the front of the list, and packed ones move to the end.
            qty > 1 -> {
                val remaining = prod.copy(quantity = qty - 1)
                ScanOutcome.PartiallyPacked(listOf(remaining) + others, playSound)
            }
            else -> {
                val packed = prod.copy(quantity = 0)
                val updatedList = others + packed
                val allPacked = updatedList.none { it.quantity > 0 }
                if (allPacked) ScanOutcome.OrderFullyPacked(updatedList, playSound)
                else ScanOutcome.ItemFullyPacked(updatedList, playSound)
            }
        }
    }

    /**
     * Returns a copy of [items] with origQuantity initialised from quantity.
     */
    fun initializeOrigQuantities(items: List<OrderItem>): List<OrderItem> =
        items.map { it.copy(origQuantity = it.quantity) }
}
