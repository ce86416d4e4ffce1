package com.tallerel.packhub.network

/**
 * Outcome of a single HTTP call.
 * <ul>
 *   <li>[Success] — the call succeeded, carrying its [Success.value].</li>
 *   <li>[HttpError] — an HTTP error [HttpError.code] with an optional short [HttpError.reason].</li>
 *   <li>[NetworkError] — the call failed with an [NetworkError.exception].</li>
 * </ul>
 */
sealed class ApiResult<out T> {
    data class Success<T>(val value: T) : ApiResult<T>()
    /**
     * Typed as Nothing, so with out T one error instance fits any ApiResult<T>, which lets map
     * return it unchanged.
     */
    data class HttpError(val code: Int, val reason: String? = null) : ApiResult<Nothing>()
    data class NetworkError(val exception: Exception) : ApiResult<Nothing>()
}
