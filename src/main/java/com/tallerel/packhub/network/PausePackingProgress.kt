/*
 * Pause progress payload holding just the list of packed items.
 */
package com.tallerel.packhub.network

import com.tallerel.packhub.order.model.PackedItem

data class PausePackingProgress(
    val items: List<PackedItem>,
)
