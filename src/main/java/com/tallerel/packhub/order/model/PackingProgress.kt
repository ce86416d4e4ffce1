/*
 * Carries packed items and counts of changed and removed items; all optional.
 */
package com.tallerel.packhub.order.model

data class PackingProgress(
    val items: List<PackedItem>? = null,
    val changedItems: Int? = null,
    val removedItems: Int? = null
)
