/*
 * An immutable order record listed by the adapter. Optional fields default to null, so an order
 * can be built from partial data.
 */
package com.tallerel.packhub.order.model

/**
 * paymentStatus, paymentType and businessCustomer drive the row's colours and tags.
 */
data class Order(
    val id: String,
    val orderNumber: String? = null,
    val externalId: String? = null,
    val status: String,
    val paymentStatus: PaymentStatus,
    val paymentType: String,
    val businessCustomer: Boolean,
    val numberOfItems: Int,
    val totalWeight: Double,
    val carrier: Carrier? = null,
    val creationDate: String? = null,
    val account: OrderAccount? = null,
    val paused: Boolean? = null
)
