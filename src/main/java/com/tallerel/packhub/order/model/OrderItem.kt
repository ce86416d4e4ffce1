package com.tallerel.packhub.order.model

/** Položka zakázky — produkt a množství. */
data class OrderItem(
    val product: Product,
    // Aktuální množství položky.
    var quantity: Int,
    // Původní množství položky.
    var origQuantity: Int,
    // Id řádky zakázky; může chybět, proto `null`.
    val itemId: String? = null,
)
