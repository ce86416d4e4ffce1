package com.tallerel.packhub

import com.tallerel.packhub.network.ApiResult
import com.tallerel.packhub.network.FinishPackingRequest
import com.tallerel.packhub.network.PackingPhotoUploadResponse
import com.tallerel.packhub.network.downloadApk
import com.tallerel.packhub.order.model.BoxDimension
import com.tallerel.packhub.order.model.Parcel
import com.tallerel.packhub.update.UpdateSource
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PackHubApiClient's handling of the station's status codes and bodies. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val server = MockWebServer()
    private val api get() = app.container.api

    @Before
    fun start() {
        server.start()
        app.container.config.saveBackendUrl("http://${server.hostName}")
        app.container.config.saveBackendPort(server.port)
        app.container.config.saveDeviceSecret("s3cret")
    }

    @After
    fun stop() = server.shutdown()

    private fun reply(code: Int, body: String? = null) =
        server.enqueue(MockResponse().setResponseCode(code).apply { body?.let { setBody(it) } })

    @Test
    fun `each call takes only its own success code`() = runBlocking {
        val request = FinishPackingRequest(listOf(Parcel(1.5, BoxDimension.SMALL)), true)
        reply(200)
        assertEquals(ApiResult.HttpError(200), api.finishPacking("o1", request))
        reply(201)
        assertEquals(ApiResult.Success(Unit), api.finishPacking("o1", request))
        server.takeRequest()
        val sent = server.takeRequest()
        assertEquals("""{"parcels":[{"weight":1.5,"boxDimension":"A"}],"addOrderNote":true}""", sent.body.readUtf8())
        assertEquals("s3cret", sent.getHeader("x-device-secret"))
        reply(204)
        assertEquals(ApiResult.Success(Unit), api.deletePackingPhoto("o1", "p1"))
        reply(204)
        assertEquals(ApiResult.Success(null), api.checkMobileUpdate())
        reply(404)
        assertEquals(ApiResult.HttpError(404), api.checkMobileUpdate())
    }

    @Test
    fun `empty or broken bodies are network errors and 422 carries its reason`() = runBlocking {
        reply(200)
        assertTrue(api.fetchOrderCount(com.tallerel.packhub.order.model.OrderStatus.COLLECTING) is ApiResult.NetworkError)
        reply(200, "{not json")
        assertTrue(api.fetchOrderDetails("o1") is ApiResult.NetworkError)
        reply(201)
        assertTrue(api.uploadPackingPhoto("o1", byteArrayOf(1)) is ApiResult.NetworkError)
        reply(422, """{"reason":"LIMIT_EXCEEDED"}""")
        assertEquals(ApiResult.HttpError(422, "LIMIT_EXCEEDED"), api.uploadPackingPhoto("o1", byteArrayOf(1)))
        reply(422, "oops")
        assertEquals(ApiResult.HttpError(422, null), api.uploadPackingPhoto("o1", byteArrayOf(1)))
        reply(201, """{"photoId":"p9","count":2}""")
        assertEquals(ApiResult.Success(PackingPhotoUploadResponse("p9", 2)), api.uploadPackingPhoto("o1", byteArrayOf(1)))
    }

    @Test
    fun `the apk download writes a part file and renames it only when complete`() = runBlocking {
        val target = File(app.cacheDir, "updates/9.apk")
        reply(404)
        assertEquals(ApiResult.HttpError(404), api.downloadApk(target, UpdateSource.Station) { _, _ -> })
        assertFalse(target.exists() || File(target.path + ".part").exists())
        reply(200, "APK-BYTES")
        var progress = 0L
        val external = UpdateSource.External(server.url("/ext.apk").toString())
        assertEquals(ApiResult.Success(target), api.downloadApk(target, external) { done, _ -> progress = done })
        assertEquals("APK-BYTES", target.readText())
        assertEquals(9L, progress)
        server.takeRequest()
        assertNull(server.takeRequest().getHeader("x-device-id"))
        reply(200, "APK-BYTES")
        assertEquals(ApiResult.Success(target), api.downloadApk(external, target) { _, _ -> })
        assertEquals("/ext.apk", server.takeRequest().path)
    }
}
