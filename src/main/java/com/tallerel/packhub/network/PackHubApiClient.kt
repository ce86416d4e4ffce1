/*
 * Wraps the PackHub backend's REST calls, plus a separate version-check endpoint and APK download,
 * and turns each HTTP exchange into an ApiResult. Most calls build a request with authedRequest,
 * which adds the device headers and prefixes the backend address read from Config, then pass it to
 * the generic execute. execute accepts either one exact status code or any 2xx, and decodes the
 * body with the shared Gson instance. The photo upload, update check and APK download read
 * responses themselves because they treat particular codes specially. Three OkHttp clients split
 * the work: a standard one, a short-timeout one for ping and a long-read one for downloads.
 */
package com.tallerel.packhub.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.tallerel.packhub.AppDefaults
import com.tallerel.packhub.config.Config
import com.tallerel.packhub.device.LoginResponse
import com.tallerel.packhub.order.model.BoxDimension
import com.tallerel.packhub.order.model.Order
import com.tallerel.packhub.order.model.OrderDetails
import com.tallerel.packhub.order.model.OrderStatus
import com.tallerel.packhub.order.model.Product
import com.tallerel.packhub.update.UpdateSource
import com.tallerel.packhub.version.model.MobileUpdateInfo
import com.tallerel.packhub.version.model.VersionInfo
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * OkHttp client for the PackHub REST backend.
 */
class PackHubApiClient(
    private val config: Config,
    private val versionCheckUrl: String = "https://version-check.example/api/version/v1/mobile",
) {

    /**
     * Outgoing JSON writes each BoxDimension as its bare code value rather than as an object,
     * which shapes the finishPacking and pausePacking request bodies; reading responses is
     * unaffected by this serializer.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(
            BoxDimension::class.java,
            JsonSerializer<BoxDimension> { src, _, _ -> JsonPrimitive(src.code) },
        )
        .create()

    /**
     * Shared by execute, uploadPackingPhoto and checkMobileUpdate, with 10-second connect, read
     * and write limits.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Short-timeout client for [ping] — only reachability matters there.
     */
    internal val pingClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(AppDefaults.NETWORK_SCAN_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .readTimeout(AppDefaults.NETWORK_SCAN_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Longer read timeout for large binary downloads like the APK.
     */
    internal val downloadClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(AppDefaults.APK_DOWNLOAD_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    /**
     * Read on every request, so a changed backend address in Config takes effect on the next call
     * without rebuilding any client.
     */
    private fun baseUrl(): String = config.getFullBackendAddress()

    suspend fun login(): ApiResult<LoginResponse> {
        // Identifies the device only through the JSON body; the request is built without
        // deviceHeaders, unlike the authed calls.
        val body = gson.toJson(DeviceLoginRequest(config.deviceId))
            .toRequestBody(JSON_MEDIA_TYPE)
        val request = Request.Builder()
            .url(baseUrl() + ApiPaths.deviceLogin())
            .post(body)
            .build()
        // A null code accepts any 2xx status as success before the body is decoded into
        // LoginResponse.
        return execute(request, expectedCode = null)
    }

    suspend fun fetchOrders(status: OrderStatus): ApiResult<List<Order>> {
        val request = authedRequest(ApiPaths.orders(status)).build()
        return execute(request, expectedCode = 200)
    }

    suspend fun fetchOrderCount(status: OrderStatus): ApiResult<OrderCountResponse> {
        val request = authedRequest(ApiPaths.ordersCount(status)).build()
        return execute(request, expectedCode = 200)
    }

    suspend fun fetchOrderDetails(orderId: String): ApiResult<OrderDetails> {
        val request = authedRequest(ApiPaths.orderDetails(orderId))
            .header("Accept-Language", config.language.code)
            .build()
        return execute(request, expectedCode = 200)
    }

    /**
     * Locking and unlocking differ only in the target status, COLLECTING versus READY_FOR_PACKING,
     * sent through the same PATCH.
     */
    suspend fun lockOrderForCollecting(orderId: String): ApiResult<Unit> =
        updateOrderStatus(orderId, OrderStatus.COLLECTING)

    suspend fun unlockOrderForCollecting(orderId: String): ApiResult<Unit> =
        updateOrderStatus(orderId, OrderStatus.READY_FOR_PACKING)

    /**
     * The new status travels in the path, and OkHttp's patch takes a body, so an empty one with no
     * media type is sent.
     */
    private suspend fun updateOrderStatus(orderId: String, status: OrderStatus): ApiResult<Unit> {
        val request = authedRequest(ApiPaths.orderStatus(orderId, status))
            .patch("".toRequestBody(null))
            .build()
        return execute(request, expectedCode = 200)
    }

    suspend fun finishPacking(
        orderId: String,
        body: FinishPackingRequest,
    ): ApiResult<Unit> {
        val json = gson.toJson(body).toRequestBody(JSON_MEDIA_TYPE)
        val request = authedRequest(ApiPaths.finishPacking(orderId))
            .post(json)
            .build()
        // Only exactly 201 counts as success here; a 200 from the server would come back as
        // HttpError(200).
        return execute(request, expectedCode = 201)
    }

    suspend fun pausePacking(
        orderId: String,
        body: PausePackingRequest,
    ): ApiResult<Unit> {
        val json = gson.toJson(body).toRequestBody(JSON_MEDIA_TYPE)
        val request = authedRequest(ApiPaths.pausePacking(orderId))
            .post(json)
            .build()
        return execute(request, expectedCode = 200)
    }

    suspend fun resumePacking(orderId: String): ApiResult<Unit> {
        val request = authedRequest(ApiPaths.resumePacking(orderId))
            .post("".toRequestBody(null))
            .build()
        return execute(request, expectedCode = 200)
    }

    suspend fun createSalesDocument(orderId: String): ApiResult<Unit> {
        val request = authedRequest(ApiPaths.salesDocument(orderId))
            .post("".toRequestBody(null))
            .build()
        return execute(request, expectedCode = 201)
    }

    suspend fun createShipment(orderId: String): ApiResult<Unit> {
        val request = authedRequest(ApiPaths.shipment(orderId))
            .post("".toRequestBody(null))
            .build()
        return execute(request, expectedCode = 201)
    }

    /**
     * This does not use execute, because a 422 must carry the server's reason and an empty 201
     * must not count as success.
     */
    suspend fun uploadPackingPhoto(
        orderId: String,
        jpeg: ByteArray,
    ): ApiResult<PackingPhotoUploadResponse> = withContext(Dispatchers.IO) {
        val request = authedRequest(ApiPaths.packingPhotos(orderId))
            .post(jpeg.toRequestBody(JPEG_MEDIA_TYPE))
            .build()
        try {
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string()
                when {
                    // A JSON parse failure on the 201 body is thrown inside the try and ends up as
                    // NetworkError, not HttpError.
                    response.code == 201 && !body.isNullOrEmpty() ->
                        ApiResult.Success(gson.fromJson(body, PackingPhotoUploadResponse::class.java))
                    // 201 bez body traktujemy jako NetworkError.
                    response.code == 201 ->
                        ApiResult.NetworkError(IOException("Empty server response"))
                    // Only 422 gets a reason attached; every other non-201 code returns HttpError
                    // with the code alone.
                    response.code == 422 ->
                        ApiResult.HttpError(422, errorReason(body))
                    else -> ApiResult.HttpError(response.code)
                }
            }
        } catch (e: Exception) {
            ApiResult.NetworkError(e)
        }
    }

    suspend fun deletePackingPhoto(orderId: String, photoId: String): ApiResult<Unit> {
        val request = authedRequest(ApiPaths.packingPhoto(orderId, photoId))
            .delete()
            .build()
        // 204 No Content — `execute<Unit>` zwraca Success bez parsowania body.
        return execute(request, expectedCode = 204)
    }

    /**
     * Gives null for a null body, for JSON that fails to parse, or when the parsed object has no
     * reason.
     */
    private fun errorReason(body: String?): String? = try {
        body?.let { gson.fromJson(it, PackingPhotoErrorResponse::class.java)?.reason }
    } catch (_: Exception) {
        null
    }

    /**
     * Goes to versionCheckUrl rather than the backend address, with no device headers.
     */
    suspend fun checkVersion(): ApiResult<VersionInfo> {
        val request = Request.Builder().url(versionCheckUrl).get().build()
        return execute(request, expectedCode = null)
    }

    /**
     * A 204 yields Success(null), which is why the result type is nullable; a 200 with an empty
     * body is a NetworkError.
     */
    suspend fun checkMobileUpdate(): ApiResult<MobileUpdateInfo?> = withContext(Dispatchers.IO) {
        val request = authedRequest(ApiPaths.mobileUpdate()).build()
        try {
            httpClient.newCall(request).execute().use { response ->
                when (response.code) {
                    200 -> {
                        val body = response.body?.string()
                        if (body.isNullOrEmpty()) {
                            ApiResult.NetworkError(IOException("Pusta odpowiedź serwera"))
                        } else {
                            ApiResult.Success(gson.fromJson(body, MobileUpdateInfo::class.java))
                        }
                    }
                    204 -> ApiResult.Success(null)
                    else -> ApiResult.HttpError(response.code)
                }
            }
        } catch (e: Exception) {
            ApiResult.NetworkError(e)
        }
    }

    suspend fun downloadApk(
        source: UpdateSource,
        target: File,
        onProgress: (downloaded: Long, total: Long) -> Unit,
    ): ApiResult<File> = withContext(Dispatchers.IO) {
        // Only the station source gets the device headers; an external URL is fetched as a plain
        // GET.
        val request = when (source) {
            UpdateSource.Station -> authedRequest(ApiPaths.mobileUpdateDownload(source)).build()
            // Zewnętrzny host: bez nagłówków deviceId/Bearer stacji.
            is UpdateSource.External -> Request.Builder().url(source.url).get().build()
        }
        try {
            // downloadClient's longer read timeout lets slow chunks of a large file arrive without
            // the call failing.
            downloadClient.newCall(request).execute().use { response ->
                if (response.code != 200) return@use ApiResult.HttpError(response.code)
                val body = response.body
                    ?: return@use ApiResult.NetworkError(IOException("Pusta odpowiedź serwera"))
                // OkHttp reports -1 when the length is unknown, and that value is passed unchanged
                // to onProgress, so callers must allow total = -1.
                val total = body.contentLength()
                var downloaded = 0L
                body.byteStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var read: Int
                        // Progress is reported after each chunk on the IO dispatcher. For example,
                        // a 20000-byte body read in full buffers of DEFAULT_BUFFER_SIZE (8192)
                        // reports 8192, 16384 and 20000. If the stream fails partway, the
                        // exception becomes NetworkError and the bytes already written stay in
                        // target.
                        while (input.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                            downloaded += read
                            onProgress(downloaded, total)
                        }
                    }
                }
                ApiResult.Success(target)
            }
        } catch (e: Exception) {
            ApiResult.NetworkError(e)
        }
    }

    /**
     * Uses plain http to ip:port, not the configured backend address. Only a 200 counts as
     * reachable, and any exception, such as a timeout or a malformed host, yields false.
     */
    suspend fun ping(ip: String, port: Int): Boolean = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url("http://$ip:$port$PING_PATH").get().build()
            pingClient.newCall(request).execute().use { response -> response.code == 200 }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Hands the base URL and device headers to productImageRequest, so image loads identify the
     * device the same way API calls do.
     */
    fun productImage(product: Product): ProductImageRequest? =
        productImageRequest(product, baseUrl(), deviceHeaders())

    // Request builder for a backend path with the device headers already set.
    internal fun authedRequest(path: String): Request.Builder =
        Request.Builder().url(baseUrl() + path).apply {
            // header() replaces rather than appends, so each device header appears once even if a
            // caller sets it again.
            deviceHeaders().forEach { (name, value) -> header(name, value) }
        }

    /**
     * Headers identifying the device; the secret is added only when configured.
     */
    private fun deviceHeaders(): Map<String, String> = buildMap {
        // x-device-secret is left out entirely when deviceSecret is null, so requests then carry
        // only the id.
        put("x-device-id", config.deviceId)
        config.deviceSecret?.let { put("x-device-secret", it) }
    }

    /**
     * Sends [request] and parses the response body as [T] on [expectedCode]
     * (or any 2xx when null). For `T = Unit` the body is not read.
     */
    private suspend inline fun <reified T : Any> execute(
        request: Request,
        expectedCode: Int?,
    ): ApiResult<T> = withContext(Dispatchers.IO) {
        // The function must be inline with a reified T so that both the T::class check and
        // TypeToken keep full generic types. For example, fetchOrders decodes into List<Order>
        // rather than a raw list. A Gson failure or an I/O error is caught and returned as
        // NetworkError.
        try {
            httpClient.newCall(request).execute().use { response ->
                val codeOk = if (expectedCode != null) response.code == expectedCode
                else response.isSuccessful
                if (!codeOk) return@use ApiResult.HttpError(response.code)
                // Unit callers never read the body, which lets a 204 from deletePackingPhoto
                // succeed even though there is nothing to parse.
                if (T::class == Unit::class) {
                    @Suppress("UNCHECKED_CAST")
                    return@use ApiResult.Success(Unit as T)
                }
                val body = response.body?.string()
                // For non-Unit types, a matching status with an empty or missing body is reported
                // as NetworkError, never as Success.
                if (body.isNullOrEmpty()) {
                    ApiResult.NetworkError(IOException("Pusta odpowiedź serwera"))
                } else {
                    ApiResult.Success(gson.fromJson<T>(body, object : TypeToken<T>() {}.type))
                }
            }
        } catch (e: Exception) {
            ApiResult.NetworkError(e)
        }
    }
}

/** Reachability check path, the same one the ping extension calls. */
private const val PING_PATH = "/ping"
