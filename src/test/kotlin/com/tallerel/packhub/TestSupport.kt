package com.tallerel.packhub

import android.os.Looper
import com.tallerel.packhub.stubs.station.StationStub
import java.net.URI
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shared by the tests: the app as Robolectric created it, the Station stub, waiting for calls. */
val app: PackHubApplication get() = RuntimeEnvironment.getApplication() as PackHubApplication

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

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
