/*
 * Exposed to Java as OrderAccountKt.
 */
@file:JvmName("OrderAccountKt")

package com.tallerel.packhub.order.model

/**
 * A null account, a null name or a whitespace-only name gives null; "  Shop " gives "Shop".
 */
fun orderAccountLabel(account: OrderAccount?): String? {
    return account?.name?.trim()?.ifEmpty { null }
}
