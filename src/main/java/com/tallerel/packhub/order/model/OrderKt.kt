@file:JvmName("OrderKt")

package com.tallerel.packhub.order.model

/**
 * Primární identifikace zakázky: číslo zakázky, a pokud chybí nebo je prázdné,
 * guid [Order.id].
 */
val Order.displayNumber: String
    get() = orderNumberOrId(orderNumber, id)

/** Číslo zakázky, pokud není prázdné, jinak [id]. */
internal fun orderNumberOrId(orderNumber: String?, id: String): String =
    if (orderNumber.isNullOrBlank()) id else orderNumber
