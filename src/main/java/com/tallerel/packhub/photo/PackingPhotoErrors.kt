package com.tallerel.packhub.photo

import com.tallerel.packhub.R
import com.tallerel.packhub.network.ApiResult

/**
 * Maps a failed packing-photo API call to a localised, user-facing string resource.
 */

// 409 = the order is no longer being collected.
// 507 = the server is out of disk space.
// 422 LIMIT_EXCEEDED = the photo limit was reached.
fun uploadErrorMessage(result: ApiResult<*>): Int = when {
    // Network errors are matched first, so they never get the generic upload message.
    result is ApiResult.NetworkError -> R.string.error_network
    // Any other non-HTTP failure falls back to the generic message.
    result !is ApiResult.HttpError -> R.string.photo_error_upload
    result.code == 409 -> R.string.photo_error_not_collecting
    // A 422 with any other reason gets the generic upload message.
    result.code == 422 && result.reason == "LIMIT_EXCEEDED" -> R.string.photo_error_limit
    result.code == 507 -> R.string.photo_error_disk_full
    else -> R.string.photo_error_upload
}

/**
 * Delete maps only network errors and 409; every other failure is generic.
 */
fun deleteErrorMessage(result: ApiResult<*>): Int = when {
    result is ApiResult.NetworkError -> R.string.error_network
    // A 409 means the order is no longer being collected.
    result is ApiResult.HttpError && result.code == 409 -> R.string.photo_error_not_collecting
    else -> R.string.photo_error_delete
}
