/*
 * Upload result pairing the new photo's id with a count value.
 */
package com.tallerel.packhub.network

data class PackingPhotoUploadResponse(
    val photoId: String,
    val count: Int,
)
