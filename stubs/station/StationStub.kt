/*
 * PackHub Station stand-in: a small replacement for the PackHub Station REST backend, written from
 * the calls the app's client (network/PackHubApiClient and friends) makes, for runs and tests here
 * where no real station can be had. Outside server on purpose: it uses only the JDK's HttpServer
 * and Gson, and none of the app's classes. State is kept in memory, loaded from station-data.json.
 */
package com.tallerel.packhub.stubs.station

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

// ---- Data (also the shape of station-data.json). Every parameter has a default, so Gson uses the
// no-arg constructor and fields missing from the file keep these defaults.

class StationSettings(
    var hasLicence: Boolean = true,
    var approveNewDevices: Boolean = false,
    var maxCollectors: Int = 5,
    var separatesPaused: Boolean = true,
)

/** An update the station offers; [apkFile] is resolved against the data file's folder when relative. */
class MobileUpdateOffer(
    var appVersion: String = "",
    var buildVersion: String = "",
    var url: String = "",
    var stationAppVersion: String = "",
    var apkFile: String? = null,
)

class StubProduct(
    val name: String = "", val sku: String = "", val ean: String = "", val imageUrl: String? = null,
    val unit: String = "pcs", val imagePath: String? = null, val location: String? = null,
)

class StubItem(val product: StubProduct = StubProduct(), val quantity: Int = 1, val origQuantity: Int = 1, val itemId: String? = null)

class StubOrderSettings(
    val askIfCreateShipment: Boolean = false, val askIfCreateSalesDocument: Boolean = false,
    val packingPhotos: String? = null, val maxPackingPhotos: Int? = null,
) {
    val photoLimit: Int get() = maxPackingPhotos?.takeIf { it > 0 } ?: 10
}

class StubPrediction(val maxWeightOfParcel: Double = 0.0, val numberOfParcels: Int = 1, val weightsOfParcels: List<Double> = emptyList())

class StubAccount(val key: String? = null, val name: String? = null, val source: String? = null)

data class StubPackedItem(val itemId: String? = null, val packed: Int = 0)

class StubProgress(val items: List<StubPackedItem>? = null, val changedItems: Int? = null, val removedItems: Int? = null)

data class StubParcel(val weight: Double = 0.0, val boxDimension: String = "")

class StubOrder(
    val id: String = "",
    val orderNumber: String? = null,
    val externalId: String? = null,
    var status: String = "READY_FOR_PACKING",
    var paused: Boolean = false,
    val paymentStatus: String = "PAID",
    val paymentType: String = "",
    val businessCustomer: Boolean = false,
    val totalWeight: Double = 0.0,
    val creationDate: String? = null,
    val carrier: String = "NONE",
    val carrierAccountId: String = "NONE",
    val account: StubAccount? = null,
    val note: String? = null,
    val shipmentPossible: Boolean = true,
    val packageInfo: String? = null,
    val packagePrediction: StubPrediction = StubPrediction(),
    val maxNumberOfParcels: Int = 1,
    val settings: StubOrderSettings = StubOrderSettings(),
    val items: List<StubItem> = emptyList(),
    var packingProgress: StubProgress? = null,
    var pauseReason: String? = null,
    var pauseComment: String? = null,
) {
    /** Set by finish-packing. */
    @Transient var parcels: List<StubParcel>? = null
    @Transient var addOrderNote: Boolean? = null
    /** Uploaded packing photos: photo id to JPEG bytes, in upload order. */
    @Transient var photos: LinkedHashMap<String, ByteArray> = LinkedHashMap()
    val numberOfItems: Int get() = items.sumOf { it.quantity }
}

class StationData(
    val station: StationSettings = StationSettings(),
    val devices: Map<String, String> = emptyMap(),
    val waitingDevices: List<String> = emptyList(),
    val mobileUpdate: MobileUpdateOffer? = null,
    val orders: List<StubOrder> = emptyList(),
)

/** Status code, content type and body of one reply. */
private class Reply(val code: Int, val type: String? = null, val body: ByteArray? = null)

class StationStub private constructor(
    private val server: HttpServer,
    private val executor: ExecutorService,
    data: StationData,
    private val dataDir: File,
    private val host: String,
) {
    private val lock = Any()
    private val gson: Gson = Gson()
    private val random = SecureRandom()
    private val images = HashMap<String, ByteArray>()

    /** Mutable station behaviour; tests may switch these before a call. */
    val settings: StationSettings = data.station
    /** The update offered on /c/updates/mobile, or null for none (204). */
    @Volatile var mobileUpdate: MobileUpdateOffer? = data.mobileUpdate

    private val ordersById = LinkedHashMap<String, StubOrder>().apply { data.orders.forEach { put(it.id, it) } }
    private val devices = LinkedHashMap(data.devices)
    private val waiting = LinkedHashSet(data.waitingDevices)
    private val salesDocs = LinkedHashSet<String>()
    private val shipmentIds = LinkedHashSet<String>()
    private var acceptLanguage: String? = null

    val port: Int get() = server.address.port
    /** "http://host:port" with the host given to [start] (IPv6 literals in brackets). */
    val url: String get() = "http://${if (':' in host) "[$host]" else host}:$port"

    fun order(id: String): StubOrder? = synchronized(lock) { ordersById[id] }
    val salesDocuments: Set<String> get() = synchronized(lock) { salesDocs.toSet() }
    val shipments: Set<String> get() = synchronized(lock) { shipmentIds.toSet() }
    /** Accept-Language of the last authenticated /details request. */
    val lastAcceptLanguage: String? get() = synchronized(lock) { acceptLanguage }

    /** Registers (or re-keys) a device directly, as an operator approving it on the station would. */
    fun registerDevice(deviceId: String, secret: String = newSecret()): String = synchronized(lock) {
        waiting.remove(deviceId); devices[deviceId] = secret; secret
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
        executor.awaitTermination(2, TimeUnit.SECONDS)
    }

    private fun newSecret(): String = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    // ---- HTTP plumbing

    private fun handle(ex: HttpExchange) {
        try {
            val reply = try {
                synchronized(lock) { route(ex) }
            } catch (e: Exception) {
                json(400, mapOf("error" to (e.message ?: e.javaClass.simpleName)))
            }
            if (reply.type != null) ex.responseHeaders.set("Content-Type", reply.type)
            val body = reply.body
            if (body == null || body.isEmpty() || reply.code == 204 || ex.requestMethod == "HEAD") {
                ex.sendResponseHeaders(reply.code, -1)
            } else {
                ex.sendResponseHeaders(reply.code, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
        } finally {
            ex.close()
        }
    }

    private fun json(code: Int, value: Any): Reply =
        Reply(code, "application/json; charset=utf-8", gson.toJson(value).toByteArray(Charsets.UTF_8))

    private fun empty(code: Int) = Reply(code)
    private fun error(code: Int, message: String) = json(code, mapOf("error" to message))

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('='); val v = it.substringAfter('=', "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun bodyJson(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        require(text.isNotBlank()) { "empty body" }
        return JsonParser.parseString(text).asJsonObject
    }

    private fun authorized(ex: HttpExchange): Boolean {
        val id = ex.requestHeaders.getFirst("x-device-id") ?: return false
        val secret = ex.requestHeaders.getFirst("x-device-secret") ?: return false
        return devices[id] == secret
    }

    // ---- Routing; called under [lock]

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod.uppercase()
        val path = ex.requestURI.path.trimEnd('/').ifEmpty { "/" }
        if (path == "/ping") return if (method == "GET" || method == "HEAD") Reply(200, "text/plain", "pong".toByteArray()) else empty(404)
        if (path == "/c/device/login") return if (method == "POST") login(ex) else empty(404)

        val imageProduct = ordersById.values.asSequence().flatMap { it.items }.map { it.product }
            .firstOrNull { !it.imagePath.isNullOrBlank() && it.imagePath.substringBefore('?') == path }
        if (!path.startsWith("/c/") && imageProduct == null) return empty(404)
        if (!authorized(ex)) return error(401, "unknown device or wrong secret")
        if (imageProduct != null) return if (method == "GET" || method == "HEAD") Reply(200, "image/png", image(path)) else empty(404)

        val seg = path.removePrefix("/c/").split('/')
        return when {
            seg == listOf("orders") && method == "GET" -> listOrders(ex)
            seg == listOf("orders", "count") && method == "GET" -> countOrders(ex)
            seg == listOf("updates", "mobile") && method == "GET" -> updateInfo()
            seg == listOf("updates", "mobile", "apk") && method == "GET" -> apk()
            seg.size >= 3 && seg[0] == "orders" -> {
                val order = ordersById[seg[1]]
                val action = seg.drop(2)
                val known = when (action.firstOrNull()) {
                    "details", "status", "finish-packing", "pause-packing", "resume-packing",
                    "sales-document", "shipment", "photos" -> true
                    else -> false
                }
                if (!known) return empty(404)
                if (action.first() == "details" && method == "GET") acceptLanguage = ex.requestHeaders.getFirst("Accept-Language")
                if (order == null) return error(404, "unknown order ${seg[1]}")
                orderAction(ex, method, order, action)
            }
            else -> empty(404)
        }
    }

    private fun orderAction(ex: HttpExchange, method: String, order: StubOrder, action: List<String>): Reply =
        when {
            action == listOf("details") && method == "GET" -> json(200, details(order))
            action == listOf("status") && method == "PATCH" -> setStatus(order, query(ex)["status"])
            action == listOf("finish-packing") && method == "POST" -> finish(ex, order)
            action == listOf("pause-packing") && method == "POST" -> pause(ex, order)
            action == listOf("resume-packing") && method == "POST" -> resume(order)
            action == listOf("sales-document") && method == "POST" -> { salesDocs += order.id; empty(201) }
            action == listOf("shipment") && method == "POST" -> { shipmentIds += order.id; empty(201) }
            action == listOf("photos") && method == "POST" -> uploadPhoto(ex, order)
            action.size == 2 && action[0] == "photos" && method == "DELETE" ->
                if (order.photos.remove(action[1]) != null) empty(204) else error(404, "unknown photo ${action[1]}")
            else -> empty(404)
        }

    // ---- Handlers

    private fun login(ex: HttpExchange): Reply {
        val deviceId = bodyJson(ex).get("deviceId")?.takeIf { it.isJsonPrimitive }?.asString
        if (deviceId.isNullOrBlank()) return error(400, "deviceId missing")
        if (!settings.hasLicence) return error(402, "station has no licence")
        devices[deviceId]?.let { return json(200, mapOf("status" to "REGISTERED", "deviceSecret" to it)) }
        if (devices.size >= settings.maxCollectors) return error(409, "max collectors (${settings.maxCollectors}) reached")
        if (!settings.approveNewDevices) {
            waiting += deviceId
            return json(200, mapOf("status" to "WAITING"))
        }
        waiting.remove(deviceId)
        val secret = newSecret().also { devices[deviceId] = it }
        return json(200, mapOf("status" to "REGISTERED", "deviceSecret" to secret))
    }

    private fun statusParam(ex: HttpExchange): String? =
        query(ex)["status"]?.takeIf { it == "READY_FOR_PACKING" || it == "COLLECTING" }

    private fun listOrders(ex: HttpExchange): Reply {
        val status = statusParam(ex) ?: return error(400, "status must be READY_FOR_PACKING or COLLECTING")
        return json(200, ordersById.values.filter { it.status == status }.map { summary(it) })
    }

    private fun countOrders(ex: HttpExchange): Reply {
        val status = statusParam(ex) ?: return error(400, "status must be READY_FOR_PACKING or COLLECTING")
        val matching = ordersById.values.filter { it.status == status }
        val body = JsonObject().apply {
            addProperty("count", matching.size)
            if (settings.separatesPaused) addProperty("paused", matching.count { it.paused })
        }
        return json(200, body)
    }

    private fun JsonObject.put(name: String, value: Any?) {
        if (value != null) add(name, gson.toJsonTree(value))
    }

    private fun summary(o: StubOrder) = JsonObject().apply {
        put("id", o.id); put("orderNumber", o.orderNumber); put("externalId", o.externalId)
        put("status", o.status); put("paymentStatus", o.paymentStatus); put("paymentType", o.paymentType)
        put("businessCustomer", o.businessCustomer); put("numberOfItems", o.numberOfItems)
        put("totalWeight", o.totalWeight); put("carrier", o.carrier); put("creationDate", o.creationDate)
        put("account", o.account)
        if (o.status == "COLLECTING") put("paused", o.paused)
    }

    private fun details(o: StubOrder) = JsonObject().apply {
        put("id", o.id); put("orderNumber", o.orderNumber); put("externalId", o.externalId)
        put("paymentStatus", o.paymentStatus); put("paymentType", o.paymentType); put("totalWeight", o.totalWeight)
        put("items", o.items); put("settings", o.settings); put("note", o.note)
        put("carrier", o.carrier); put("carrierAccountId", o.carrierAccountId)
        put("shipmentPossible", o.shipmentPossible); put("packageInfo", o.packageInfo)
        put("packagePrediction", o.packagePrediction); put("maxNumberOfParcels", o.maxNumberOfParcels)
        put("packingPhotosCount", o.photos.size); put("account", o.account); put("packingProgress", o.packingProgress)
    }

    private fun setStatus(o: StubOrder, status: String?): Reply = when (status) {
        "COLLECTING" -> when (o.status) {
            "READY_FOR_PACKING" -> { o.status = "COLLECTING"; o.paused = false; empty(200) }
            else -> error(409, "order ${o.id} is ${o.status}")
        }
        "READY_FOR_PACKING" -> when (o.status) {
            "READY_FOR_PACKING", "COLLECTING" -> { o.status = "READY_FOR_PACKING"; o.paused = false; empty(200) }
            else -> error(409, "order ${o.id} is ${o.status}")
        }
        else -> error(400, "status must be READY_FOR_PACKING or COLLECTING")
    }

    private fun finish(ex: HttpExchange, o: StubOrder): Reply {
        val body = bodyJson(ex)
        val parcels = body.getAsJsonArray("parcels")?.map { p ->
            val obj = p.asJsonObject
            val dim = obj.get("boxDimension")?.asString
            require(dim == "A" || dim == "B" || dim == "C") { "boxDimension must be A, B or C, was $dim" }
            StubParcel(obj.get("weight")?.asDouble ?: throw IllegalArgumentException("parcel weight missing"), dim!!)
        } ?: return error(400, "parcels missing")
        if (o.status == "PACKED") return error(409, "order ${o.id} is already packed")
        o.parcels = parcels
        o.addOrderNote = body.get("addOrderNote")?.takeIf { !it.isJsonNull }?.asBoolean ?: false
        o.status = "PACKED"
        o.paused = false
        return empty(201)
    }

    private fun pause(ex: HttpExchange, o: StubOrder): Reply {
        if (!settings.separatesPaused) return error(412, "station does not keep paused orders apart")
        if (o.status != "COLLECTING") return error(409, "order ${o.id} is ${o.status}")
        val body = bodyJson(ex)
        val reason = body.get("reason")?.takeIf { !it.isJsonNull }?.asString
        if (reason !in setOf("OUT_OF_STOCK", "DAMAGED_PRODUCT", "OTHER")) return error(400, "bad reason $reason")
        val progress = body.get("progress")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, StubProgress::class.java) }
        o.pauseReason = reason
        o.pauseComment = body.get("comment")?.takeIf { !it.isJsonNull }?.asString
        if (progress != null) o.packingProgress = StubProgress(items = progress.items.orEmpty())
        o.paused = true
        return empty(200)
    }

    private fun resume(o: StubOrder): Reply {
        if (o.status != "COLLECTING") return error(409, "order ${o.id} is ${o.status}")
        o.paused = false
        return empty(200)
    }

    private fun uploadPhoto(ex: HttpExchange, o: StubOrder): Reply {
        val bytes = ex.requestBody.readBytes()
        if (o.status != "COLLECTING") return error(409, "order ${o.id} is ${o.status}")
        if (o.photos.size >= o.settings.photoLimit) return json(422, mapOf("reason" to "LIMIT_EXCEEDED"))
        if (bytes.isEmpty()) return error(400, "empty photo")
        val photoId = UUID.randomUUID().toString()
        o.photos[photoId] = bytes
        return json(201, mapOf("photoId" to photoId, "count" to o.photos.size))
    }

    private fun apkFile(offer: MobileUpdateOffer): File? =
        offer.apkFile?.takeIf { it.isNotBlank() }?.let { File(it) }?.let { if (it.isAbsolute) it else File(dataDir, it.path) }

    private fun updateInfo(): Reply {
        val offer = mobileUpdate ?: return empty(204)
        return json(200, mapOf(
            "appVersion" to offer.appVersion, "buildVersion" to offer.buildVersion, "url" to offer.url,
            "apkAvailable" to (apkFile(offer)?.isFile == true), "stationAppVersion" to offer.stationAppVersion,
        ))
    }

    private fun apk(): Reply {
        val file = mobileUpdate?.let { apkFile(it) }?.takeIf { it.isFile } ?: return error(404, "no APK")
        return Reply(200, "application/vnd.android.package-archive", file.readBytes())
    }

    /** A small solid-colour PNG per image path, the colour taken from the path. */
    private fun image(path: String): ByteArray = images.getOrPut(path) {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(0x404040 or (path.hashCode() and 0xBFBFBF))
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    companion object {
        val DEFAULT_DATA_FILE = File("stubs/station/station-data.json")

        @JvmStatic
        @JvmOverloads
        fun start(host: String = "127.0.0.1", port: Int = 0, dataFile: File = DEFAULT_DATA_FILE): StationStub {
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
            val data = Gson().fromJson(dataFile.readText(Charsets.UTF_8), StationData::class.java)
                ?: StationData()
            val server = HttpServer.create(InetSocketAddress(host, port), 64)
            val executor = Executors.newFixedThreadPool(16) { r -> Thread(r, "station-stub").apply { isDaemon = true } }
            val stub = StationStub(server, executor, data, dataFile.absoluteFile.parentFile ?: File("."), host)
            server.createContext("/") { stub.handle(it) }
            server.executor = executor
            server.start()
            return stub
        }
    }
}

/**
 * Runs the stand-in from the command line. Arguments (or system properties station.host,
 * station.port, station.data): host=0.0.0.0 port=55777 data=stubs/station/station-data.json
 * (a leading "--" is allowed). Prints the URL and blocks until killed.
 */
fun main(args: Array<String>) {
    val opts = args.associate { a -> a.removePrefix("--").let { it.substringBefore('=') to it.substringAfter('=', "") } }
    fun opt(name: String, default: String) = opts[name] ?: System.getProperty("station.$name") ?: default
    val stub = StationStub.start(
        host = opt("host", "0.0.0.0"),
        port = opt("port", "55777").toInt(),
        dataFile = File(opt("data", StationStub.DEFAULT_DATA_FILE.path)),
    )
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    println("PackHub Station stub listening on ${stub.url}")
    Thread.currentThread().join()
}
