/*
 * Four payment states, from not paid through partial payment to overpayment.
 */
package com.tallerel.packhub.order.model

enum class PaymentStatus {
    NOT_PAID,
    PAID,
    PARTIALLY_PAID,
    OVERPAYMENT
}
