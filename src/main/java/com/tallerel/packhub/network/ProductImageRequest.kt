package com.tallerel.packhub.network

/**
 * A product image to load: its URL and the headers to send with it. An external imageUrl carries
 * no headers.
 */
data class ProductImageRequest(
    val url: String,
    val headers: Map<String, String> = emptyMap(),
)
