package com.tallerel.packhub

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tallerel.packhub.order.model.Order
import com.tallerel.packhub.stubs.station.StationStub
import java.net.URI
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Shared by the tests: the app as Robolectric created it, the Station stub, waiting for calls. */
val app: PackHubApplication get() = RuntimeEnvironment.getApplication() as PackHubApplication

/**
 * The Station stub on loopback for each test, saved as the app's station unless [saved] is false,
 * without the update it offers unless [offersUpdate].
 */
class StationRule(private val saved: Boolean = true, private val offersUpdate: Boolean = false) : ExternalResource() {
    lateinit var stub: StationStub

    override fun before() {
        stub = StationStub.start()
        if (!offersUpdate) stub.mobileUpdate = null
        if (saved) useStation(stub)
    }

    override fun after() = stub.stop()
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/** Saves the stub's address as the Settings screen saves it. */
fun useStation(stub: StationStub) {
    val uri = URI(stub.url)
    app.container.config.apply {
        saveBackendUrl("${uri.scheme}://${uri.host}")
        saveBackendPort(uri.port)
        addressConfigured = true
    }
}

/** Runs the main looper until [condition] holds, while the app's calls run on their threads. */
fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

fun Activity.loaded(): Boolean = findViewById<View>(R.id.loadingOverlay).visibility == View.GONE

fun Activity.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

/** Starts the order list as the launcher does and waits for its orders. */
fun startOrderList(): OrderListActivity {
    val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
    waitUntil { list.findViewById<ListView>(R.id.orderListView).adapter != null && list.loaded() }
    return list
}

/** Opens [orderId] from the order list as a tap does and waits until it is loaded. */
fun openOrder(orderId: String): OrderDetailActivity {
    val list = startOrderList()
    val listView = list.findViewById<ListView>(R.id.orderListView)
    val position = (0 until listView.count).first { (listView.adapter.getItem(it) as Order).id == orderId }
    listView.performItemClick(null, position, 0)
    return startDetail(shadowOf(list).nextStartedActivity)
}

fun startDetail(intent: Intent): OrderDetailActivity {
    val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
    waitUntil { detail.findViewById<ListView>(R.id.orderItemsListView).adapter != null && detail.loaded() }
    return detail
}

/** The row [position] of a list as its adapter makes it. */
fun ListView.row(position: Int): View = adapter.getView(position, null, this)

/** Sends a scan as the hardware scanner does. */
fun scan(barcode: String? = null, sku: String? = null, packedQty: Int? = null) {
    val intent = Intent("com.tallerel.packhub.LOCAL_SCAN").putExtra("barcode", barcode).putExtra("sku", sku)
    packedQty?.let { intent.putExtra("packed-qty", it) }
    LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
    waitUntil { true }
}
