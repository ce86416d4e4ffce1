package com.tallerel.packhub.network

/** Response for /c/orders/count. `paused` is optional and may be absent. */
data class OrderCountResponse(val count: Int, val paused: Int? = null) {

    /** [count] minus [paused] (absent counts as 0), never below zero. */
    val packing: Int get() = (count - (paused ?: 0)).coerceAtLeast(0)
}
