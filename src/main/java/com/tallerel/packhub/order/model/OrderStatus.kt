/*
 * Two constants whose declaration order sets their ordinal and comparison order.
 */
package com.tallerel.packhub.order.model

/** Stav zakázky. */
enum class OrderStatus {
    READY_FOR_PACKING,
    COLLECTING,
}
