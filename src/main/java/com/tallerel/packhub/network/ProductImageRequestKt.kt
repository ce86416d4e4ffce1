/*
 * Chooses where to load a product image from: a non-blank imagePath appended to baseUrl with
 * device headers, otherwise a non-blank imageUrl without passing headers.
 */
@file:JvmName("ProductImageRequestKt")

package com.tallerel.packhub.network

import com.tallerel.packhub.order.model.Product

fun productImageRequest(
    product: Product,
    baseUrl: String,
    deviceHeaders: Map<String, String>,
): ProductImageRequest? {
    val imagePath = product.imagePath.orEmpty()
    if (imagePath.isNotBlank()) {
        return ProductImageRequest(
            url = "$baseUrl$imagePath",
            headers = deviceHeaders,
        )
    }

    // A product with no usable path or URL returns null.
    val imageUrl = product.imageUrl?.takeIf { it.isNotBlank() } ?: return null
    return ProductImageRequest(url = imageUrl)
}
