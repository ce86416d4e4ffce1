/*
 * Error payload with a single reason string that may be null.
 */
package com.tallerel.packhub.network

data class PackingPhotoErrorResponse(
    val reason: String?,
)
