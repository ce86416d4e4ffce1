@file:JvmName("ApiResultKt")

package com.tallerel.packhub.network

/** Transforms a success value, passes every error case through unchanged. */
fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(value))
    is ApiResult.HttpError -> this
    is ApiResult.NetworkError -> this
}
