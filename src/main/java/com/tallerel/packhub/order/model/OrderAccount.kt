/*
 * The account an order came from; every field is optional.
 */
package com.tallerel.packhub.order.model

data class OrderAccount(
    val key: String? = null,
    val name: String? = null,
    val source: String? = null
)
