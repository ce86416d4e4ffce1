package com.tallerel.packhub

import android.widget.Button
import com.tallerel.packhub.stubs.station.StationStub
import java.net.Inet4Address
import java.net.NetworkInterface
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Runs only in the JVM of src/test/netns/bin/java (its own surefire execution): the scan pings every
 * host of the namespace's veth subnet, where the stub listens on the peer address.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkScanTest {

    @Test
    fun `the network scan finds the station, saves it and registers the device`() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        if (NetworkInterface.getByName("phscan0") == null) {
            // No namespace here: scan loopback addresses only, never the machine's network.
            val stub = StationStub.start(host = "127.0.0.2", port = AppDefaults.BACKEND_PORT)
            try {
                assertEquals(listOf("127.0.0.2"), runBlocking { settings.scanNetwork("127.0.0.1", 30, 55777) })
            } finally {
                stub.stop()
            }
            return
        }
        val own = settings.getLocalIpAddress()
        val peer = listOf("phscan0", "phscan1").flatMap { NetworkInterface.getByName(it).inetAddresses.toList() }
            .filterIsInstance<Inet4Address>().map { it.hostAddress }.single { it != own }
        val stub = StationStub.start(host = peer, port = AppDefaults.BACKEND_PORT)
        try {
            settings.findViewById<Button>(R.id.ipScanButton).performClick()
            waitUntil(60_000) { app.container.config.addressConfigured && settings.loaded() }
            assertEquals("http://$peer", app.container.config.backendUrl)
            assertEquals(peer, settings.textOf(R.id.urlEditText))
            assertEquals(settings.getString(R.string.status_registered), settings.textOf(R.id.status))
        } finally {
            stub.stop()
        }
    }
}
