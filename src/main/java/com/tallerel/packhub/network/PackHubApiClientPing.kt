package com.tallerel.packhub.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Uproszczone ping (nie używa dispatchera execute): sprawdza, czy stacja odpowiada kodem 200. */
suspend fun PackHubApiClient.ping(ip: String, port: Int): Boolean = withContext(Dispatchers.IO) {
    val request = Request.Builder()
        .url("http://$ip:$port/ping")
        .get()
        .build()

    try {
        // Only status 200 counts as reachable. Other 2xx codes and any exception give false.
        pingClient.newCall(request).execute().use { response ->
            response.code == 200
        }
    } catch (e: Exception) {
        false
    }
}
