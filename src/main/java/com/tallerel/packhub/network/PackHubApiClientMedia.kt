/*
 * Shared OkHttp media types for JSON request bodies and JPEG uploads.
 */
package com.tallerel.packhub.network

import okhttp3.MediaType.Companion.toMediaType

internal val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

internal val JPEG_MEDIA_TYPE = "image/jpeg".toMediaType()
