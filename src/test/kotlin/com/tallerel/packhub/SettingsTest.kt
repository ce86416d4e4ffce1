/*
 * Checks the Settings screen: entering and saving the station address, registering the device, and
 * the language and theme choices that restart the app. The rule starts the stub without a saved
 * address, so the first test builds the address from the stub's URL. The choose helper clicks a
 * choice, checks the restart intent it produces, and builds the order list from that intent. The
 * tests then read strings, colours and the request language through that new activity.
 */
package com.tallerel.packhub

import android.content.Intent
import android.content.res.Configuration
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import java.net.URI
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val station = StationRule(saved = false)
    private val stub get() = station.stub

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** Picks [choice] on the Settings screen and starts the app again as its restart intent asks. */
    private fun choose(choice: Int): OrderListActivity {
        val settings = settings()
        settings.findViewById<Button>(choice).performClick()
        // The choice must start the order list with FLAG_ACTIVITY_CLEAR_TASK. Building the list
        // from this same intent is what shows the app in its new settings.
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(OrderListActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        return Robolectric.buildActivity(OrderListActivity::class.java, restart).setup().get()
    }

    @Test
    fun `the station address is checked, saved with http and the device registered`() {
        val settings = settings()
        val config = app.container.config
        val url = settings.findViewById<EditText>(R.id.urlEditText)
        val port = settings.findViewById<EditText>(R.id.portEditText)
        val save = settings.findViewById<Button>(R.id.saveButton)
        assertEquals("2026.4 (build 260401)", settings.textOf(R.id.versionValue))
        // The screen shows the same device id the config holds, which is also the id later
        // registered on the stub.
        assertEquals(config.deviceId, settings.textOf(R.id.deviceId))

        // An address of only spaces is rejected as invalid before the port is checked.
        url.setText("  ")
        save.performClick()
        assertEquals(settings.getString(R.string.error_invalid_address), latestToast())
        url.setText(URI(stub.url).host)
        // A port that is not a number is rejected with its own message. Neither failure marks the
        // address as configured.
        port.setText("port")
        save.performClick()
        assertEquals(settings.getString(R.string.error_invalid_port), latestToast())
        assertFalse(config.addressConfigured)

        // With approval of new devices off, saving registers the device as waiting rather than
        // registered.
        stub.settings.approveNewDevices = false
        port.setText(URI(stub.url).port.toString())
        save.performClick()
        waitUntil { settings.loaded() }
        // The saved address is the stub's host with http added. The port entered separately is not
        // part of backendUrl.
        assertEquals("http://${URI(stub.url).host}", config.backendUrl)
        assertEquals(settings.getString(R.string.status_waiting), settings.textOf(R.id.status))
        // While waiting, the register button turns into a refresh action.
        assertEquals(settings.getString(R.string.action_refresh), settings.textOf(R.id.registerButton))

        // Approving the device on the stub and pressing the button again turns the status to
        // registered, and the button into register again.
        stub.registerDevice(config.deviceId)
        settings.findViewById<Button>(R.id.registerButton).performClick()
        waitUntil { settings.loaded() }
        assertEquals(settings.getString(R.string.status_registered), settings.textOf(R.id.status))
        assertEquals(settings.getString(R.string.action_register_again), settings.textOf(R.id.registerButton))
        assertEquals(settings.getString(R.string.device_registered), latestToast())
    }

    @Test
    fun `a chosen language restarts the app in it and order details are asked for in it`() {
        useStation(stub)
        val list = choose(R.id.languageGerman)
        // Reads action_refresh in a given locale, so the list's text can be compared with each
        // language's own string.
        fun refresh(locale: Locale) =
            app.createConfigurationContext(Configuration().apply { setLocale(locale) }).getString(R.string.action_refresh)
        assertEquals(refresh(Locale.GERMAN), list.textOf(R.id.refreshButton))
        // The text must also differ from the Polish string, so the check cannot pass if both
        // languages shared the same text.
        assertNotEquals(refresh(Locale("pl")), list.textOf(R.id.refreshButton))
        openOrder("ord-1001")
        // Opening an order after the switch sends de as the request language, and the stub records
        // it.
        assertEquals("de", stub.lastAcceptLanguage)
    }

    @Test
    fun `the dark theme restarts the app in night mode with the night colours`() {
        // This activity is built before the switch, so it keeps the light colours that the night
        // list is compared with.
        val light = settings()
        val list = choose(R.id.themeDark)
        // Only the night bits of uiMode are compared, by masking out its other flags.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, list.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertNotEquals(ContextCompat.getColor(light, R.color.bg), ContextCompat.getColor(list, R.color.bg))
    }
}
