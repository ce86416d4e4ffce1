/*
 * Streams an update APK on the IO dispatcher into a sibling .part file, calling onProgress with
 * the running byte count after each read, then renames it to target. Station downloads use
 * authedRequest; external URLs get a bare GET. Any failure deletes the partial file and returns an
 * ApiResult, except cancellation, which is rethrown.
 */
package com.tallerel.packhub.network

import com.tallerel.packhub.AppDefaults
import com.tallerel.packhub.update.UpdateSource
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Pobiera APK, raportuje postęp po każdym odczycie, zapis przez *.part → rename. */
suspend fun PackHubApiClient.downloadApk(
    target: File,
    source: UpdateSource,
    onProgress: (downloaded: Long, total: Long) -> Unit,
): ApiResult<File> = withContext(Dispatchers.IO) {
    // The .part file keeps target untouched until the whole body has been written and renamed.
    val part = File(target.parentFile, "${target.name}.part")
    val request = when (source) {
        UpdateSource.Station ->
            authedRequest(ApiPaths.mobileUpdateApk()).build()
        is UpdateSource.External ->
            // Zewnętrzny host: bez nagłówków deviceId/Bearer stacji.
            Request.Builder().url(source.url).get().build()
    }
    try {
        downloadClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@use ApiResult.HttpError(response.code)
            val body = response.body ?: return@use ApiResult.NetworkError(
                IOException("Pusta odpowiedź serwera"),
            )
            // OkHttp returns -1 when the length is unknown, and onProgress receives that value
            // unchanged.
            val total = body.contentLength()
            target.parentFile?.mkdirs()
            body.byteStream().use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(AppDefaults.APK_DOWNLOAD_BUFFER_SIZE_BYTES)
                    var downloaded = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        onProgress(downloaded, total)
                    }
                }
            }
            // A failed rename throws, so the generic catch below deletes the .part file and
            // returns NetworkError.
            if (!part.renameTo(target)) throw IOException("Nie udało się zapisać pliku aktualizacji")
            ApiResult.Success(target)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown instead of wrapped, after the partial file is removed.
        part.delete()
        throw e
    } catch (e: Exception) {
        part.delete()
        ApiResult.NetworkError(e)
    }
}
