/*
 * Runs PackingController on its own, with no screen, and records the effects it sends. This checks
 * how it reacts when the station refuses a pause or a resume. A registered status is stored before
 * each test, because the controller reads the shared config. Effects are kept in the order they
 * are sent, with loading changes removed. So each assertion fixes both which message appears and
 * whether the screen closes before or after it.
 */
package com.tallerel.packhub

import android.app.Activity
import com.tallerel.packhub.device.MessageDuration
import com.tallerel.packhub.network.ApiResult
import com.tallerel.packhub.order.model.PausePackingReason
import com.tallerel.packhub.packing.PackingController
import com.tallerel.packhub.packing.PackingEffect
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PackingController's answers to the station's 409, 412 and 404. */
@RunWith(RobolectricTestRunner::class)
class PackingControllerTest {
    @get:Rule
    val station = StationRule()
    private val stub get() = station.stub

    @Before
    fun register() = runBlocking {
        // Logs in against the stub and stores the result as the registration status. The cast
        // fails the setup at once if the login does not succeed.
        app.container.config.updateRegistrationStatus((app.container.api.login() as ApiResult.Success).value)
    }

    private fun effects(orderId: String, action: PackingController.() -> Unit): List<PackingEffect> {
        val effects = mutableListOf<PackingEffect>()
        // The runBlocking scope is handed to the controller. Any coroutine it launches there must
        // end before runBlocking returns and the list is read.
        runBlocking { PackingController(orderId, app.container.api, app.container.config, this, effects::add).action() }
        // SetLoading effects are dropped so that the assertions compare only messages and
        // finishes.
        return effects.filter { it !is PackingEffect.SetLoading }
    }

    @Test
    fun `a pause of an order no longer collecting closes the screen`() {
        // ord-1001 is still only ready, not collecting. The pause is refused with the
        // not-collecting toast, and then the screen closes as cancelled.
        assertEquals(
            listOf(PackingEffect.ShowToast(R.string.error_order_not_collecting), PackingEffect.FinishActivity(Activity.RESULT_CANCELED)),
            effects("ord-1001") { pausePacking(PausePackingReason.OTHER, null) },
        )
    }

    @Test
    fun `a station that keeps no paused orders leaves the screen open with a long message`() {
        // Turning this off makes the stub refuse any pause, because it keeps no separate paused
        // status.
        stub.settings.separatesPaused = false
        assertEquals(
            listOf(PackingEffect.ShowToast(R.string.error_paused_status_not_configured, MessageDuration.LONG)),
            effects("ord-1004") { pausePacking(PausePackingReason.OTHER, "x") },
        )
        // The refused pause leaves no reason stored on the stub's order.
        assertTrue(stub.order("ord-1004")!!.pauseReason == null)
    }

    @Test
    fun `a failed resume closes the screen and tells why`() {
        // For an unknown id, resume closes the screen first and then shows the station-too-old
        // message. That is the reverse of the pause case's order.
        assertEquals(
            listOf(PackingEffect.FinishActivity(Activity.RESULT_CANCELED), PackingEffect.ShowToast(R.string.error_station_too_old)),
            effects("ord-9999") { startPacking(resume = true) },
        )
        assertEquals(
            PackingEffect.ShowToast(R.string.error_order_not_collecting),
            effects("ord-1001") { startPacking(resume = true) }.last(),
        )
    }
}
