/*
 * Shows orders in COLLECTING status as either the paused or the ordinary packing list, chosen by a
 * launch extra, and lets the user cancel or resume packing on each one. fetchOrders checks the
 * registration gate, loads orders in lifecycleScope and builds an OrderAdapter whose callbacks go
 * through a confirmation dialog first. Cancelling unlocks the order on the server and then
 * reloads. Resuming opens OrderDetailActivity and reloads when it returns. Both the back button
 * and system back finish with RESULT_OK.
 */
package com.tallerel.packhub

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.tallerel.packhub.device.MessageDuration
import com.tallerel.packhub.device.RegistrationGate
import com.tallerel.packhub.device.registrationGate
import com.tallerel.packhub.locale.LocaleAwareActivity
import com.tallerel.packhub.network.ApiResult
import com.tallerel.packhub.order.OrderAdapter
import com.tallerel.packhub.order.model.OrderStatus
import com.tallerel.packhub.order.model.canResumeFromPackingList
import com.tallerel.packhub.order.model.inPackingList
import com.tallerel.packhub.ui.askQuestion
import kotlinx.coroutines.launch

class CollectingListActivity : LocaleAwareActivity() {

    /**
     * Read lazily from the launching intent; a missing extra means the ordinary list. It picks the
     * title, the filter and whether resuming may be offered.
     */
    private val pausedList by lazy { intent.getBooleanExtra(EXTRA_PAUSED, false) }

    private lateinit var listView: ListView

    private lateinit var noResultText: TextView

    private lateinit var loadingOverlay: View

    private val api by lazy { appContainer.api }

    /**
     * Registered while the activity is constructed, because the result API needs registration
     * before the activity starts. Every result, whatever its code, reloads the list so it shows
     * the order's new state.
     */
    private val resumePackingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            fetchOrders()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collecting_list)

        loadingOverlay = findViewById(R.id.loadingOverlay)
        noResultText = findViewById(R.id.noResultText)
        listView = findViewById(R.id.collectingListView)
        findViewById<TextView>(R.id.listTitle).setText(
            if (pausedList) R.string.paused_orders_title else R.string.collecting_orders_title
        )
        // The button and the back callback below do the same thing, so the caller gets RESULT_OK
        // and the same slide animation either way.
        findViewById<Button>(R.id.backButton).setOnClickListener {
            setResult(RESULT_OK)
            finish()
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
        onBackPressedDispatcher.addCallback(this) {
            setResult(RESULT_OK)
            finish()
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }

        fetchOrders()
    }

    private fun fetchOrders() {
        // Reset first, so a blocked gate or a failed request leaves an empty list with the
        // no-result text showing.
        noResultText.visibility = View.VISIBLE
        listView.adapter = null

        when (val gate = registrationGate(appContainer.config.registrationStatus.value)) {
            is RegistrationGate.Blocked -> {
                Toast.makeText(
                    this,
                    gate.messageRes,
                    if (gate.duration == MessageDuration.LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT,
                ).show()
                // Returns before showLoading, so no request is made and the overlay is never left
                // visible.
                return
            }

            RegistrationGate.Proceed -> Unit
        }

        showLoading()
        lifecycleScope.launch {
            when (val result = api.fetchOrders(OrderStatus.COLLECTING)) {
                is ApiResult.Success -> {
                    // The server query only limits the status; the split into the paused or
                    // ordinary list is done here on the client.
                    val orders = result.value.inPackingList(pausedList)
                    if (orders.isNotEmpty()) {
                        noResultText.visibility = View.GONE
                    }
                    // Depends on the process-lifetime pausedListAvailable flag, so after a restart
                    // resuming may stop being offered until that flag is set again.
                    val canResumePacking = canResumeFromPackingList(
                        pausedList = pausedList,
                        stationSeparatesPaused = appContainer.pausedListAvailable,
                    )
                    listView.adapter = OrderAdapter(
                        context = this@CollectingListActivity,
                        orders = orders,
                        collecting = true,
                        onCancelPackingRequested = { orderId -> confirmCancelPacking(orderId) },
                        onResumePackingRequested = if (canResumePacking) {
                            { orderId -> confirmResumePacking(orderId) }
                        } else {
                            // A null callback is what the adapter receives when resuming is not
                            // allowed.
                            null
                        },
                    )
                }

                is ApiResult.HttpError -> Toast.makeText(this@CollectingListActivity, R.string.error_generic, Toast.LENGTH_SHORT).show()

                is ApiResult.NetworkError -> Toast.makeText(this@CollectingListActivity, R.string.error_network, Toast.LENGTH_SHORT).show()
            }
            // Runs after every branch, so the overlay is hidden on success and on both error
            // kinds.
            hideLoading()
        }
    }

    private fun confirmCancelPacking(orderId: String) {
        askQuestion(
            getString(R.string.confirm_cancel_packing),
            false,
            { cancelPacking(orderId) },
            {},
        )
    }

    private fun confirmResumePacking(orderId: String) {
        askQuestion(
            getString(R.string.confirm_resume_packing),
            false,
            { resumePacking(orderId) },
            {},
        )
    }

    /**
     * Goes through resumePackingLauncher rather than startActivity, so the list reloads when the
     * detail screen returns.
     */
    private fun resumePacking(orderId: String) {
        val intent = Intent(this, OrderDetailActivity::class.java)
        intent.putExtra("id", orderId)
        intent.putExtra("resume", true)
        resumePackingLauncher.launch(intent)
    }

    /**
     * Both failure kinds show the generic error. The list is reloaded whatever the outcome, and
     * fetchOrders shows the overlay again only if the gate lets it through.
     */
    private fun cancelPacking(orderId: String) {
        showLoading()
        lifecycleScope.launch {
            when (api.unlockOrderForCollecting(orderId)) {
                is ApiResult.Success -> {
                    Toast.makeText(this@CollectingListActivity, R.string.packing_cancelled, Toast.LENGTH_SHORT).show()
                }

                is ApiResult.HttpError,
                is ApiResult.NetworkError -> {
                    Toast.makeText(this@CollectingListActivity, R.string.error_generic, Toast.LENGTH_SHORT).show()
                }
            }
            hideLoading()
            fetchOrders()
        }
    }

    private fun showLoading() {
        loadingOverlay.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loadingOverlay.visibility = View.GONE
    }
    companion object {
        /**
         * Intent extra key read by pausedList; set it to true to open the paused list.
         */
        const val EXTRA_PAUSED = "paused"
    }
}
