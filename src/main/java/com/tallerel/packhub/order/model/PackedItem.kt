package com.tallerel.packhub.order.model

/** Sbalená položka: itemId a sbalené množství. */
data class PackedItem(
    val itemId: String?,
    val packed: Int,
)
