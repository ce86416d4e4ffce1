@file:JvmName("OrderDetailsKt")

package com.tallerel.packhub.order.model

/** Primární identifikace zakázky na detailu (stejná volba jako [Order.displayNumber]). */
val OrderDetails.displayNumber: String
    get() = orderNumberOrId(orderNumber, id)
