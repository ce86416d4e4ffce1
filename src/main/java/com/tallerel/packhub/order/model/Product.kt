/*
 * Product data: name, SKU, EAN and unit are required; image and location may be null.
 */
package com.tallerel.packhub.order.model

data class Product(
    val name: String,
    val sku: String,
    val ean: String,
    val imageUrl: String?,
    val unit: String,
    val imagePath: String? = null,
    val location: String? = null
)
