/*
 * Shows the list of orders ready for packing, badges counting collecting orders, and an in-app
 * update flow for the app itself. Startup, the refresh button and swipe all go through
 * loginAndFetchOrders, which logs in and records the registration status in the shared config. It
 * then calls fetchOrders, which reads that status to gate the order and counter requests, and
 * finally calls checkForUpdate. The update path runs check, decision dialog, download with
 * progress, APK verification, install-permission check and installer launch. The pendingInstall
 * field carries a verified APK across the trip to system settings, and onResume picks it up.
 */
package com.tallerel.packhub

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tallerel.packhub.device.MessageDuration
import com.tallerel.packhub.device.RegistrationGate
import com.tallerel.packhub.device.RegistrationStatus
import com.tallerel.packhub.device.registrationGate
import com.tallerel.packhub.locale.LocaleAwareActivity
import com.tallerel.packhub.network.ApiResult
import com.tallerel.packhub.network.PackHubApiClient
import com.tallerel.packhub.network.downloadApk
import com.tallerel.packhub.order.OrderAdapter
import com.tallerel.packhub.order.model.OrderStatus
import com.tallerel.packhub.update.ApkInstaller
import com.tallerel.packhub.update.UpdateDecision
import com.tallerel.packhub.update.UpdateInfo
import com.tallerel.packhub.update.clearUpdatesCache
import com.tallerel.packhub.update.decideUpdate
import com.tallerel.packhub.update.updatesCacheDir

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OrderListActivity : LocaleAwareActivity() {
    /**
     * Lazy, so appContainer is read only on first use, after the activity is attached.
     */
    private val api: PackHubApiClient by lazy { appContainer.api }

    private lateinit var listView: ListView
    private lateinit var loadingOverlay: View
    private lateinit var refreshButton: Button
    private lateinit var noResultText: TextView
    private lateinit var packingBadge: TextView
    private lateinit var packingCounterButton: ImageButton
    private lateinit var pausedCounterContainer: View
    private lateinit var pausedBadge: TextView
    private lateinit var pausedCounterButton: ImageButton

    /**
     * These codes are passed to startActivityForResult, but onActivityResult does not check them
     * and refetches for every result.
     */
    private val REQUEST_CODE_ORDER_DETAIL = 1001
    private val REQUEST_CODE_COLLECTING_LIST = 1002

    // Stan wymagany do resume instalatora po powrocie z ustawień "Nieznane źródła".
    private var pendingInstall: PendingInstall? = null

    /**
     * Holds everything launchInstaller needs, so the install can resume in onResume after the user
     * grants the unknown-sources permission.
     */
    private data class PendingInstall(
        val file: File,
        val decision: UpdateDecision.Available,
        val downloadUrl: String,
    )

    /**
     * Every lateinit view is assigned before the final loginAndFetchOrders call, because
     * fetchOrders writes to these views and would throw if any were unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        loadingOverlay = findViewById(R.id.loadingOverlay)

        val settingsButton = findViewById<ImageButton>(R.id.settingsButton)
        settingsButton.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        noResultText = findViewById(R.id.noResultText)
        listView = findViewById(R.id.orderListView)
        refreshButton = findViewById(R.id.refreshButton)
        packingBadge = findViewById(R.id.packingBadge)
        packingCounterButton = findViewById(R.id.packingCounterButton)
        /**
         * Disabled by showCounter whenever the packing count is zero, so this screen opens only
         * when there is something to show.
         */
        packingCounterButton.setOnClickListener {
            val intent = Intent(this, CollectingListActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_COLLECTING_LIST)
        }

        pausedCounterContainer = findViewById(R.id.pausedCounterContainer)
        pausedBadge = findViewById(R.id.pausedBadge)
        pausedCounterButton = findViewById(R.id.pausedCounterButton)
        pausedCounterButton.setOnClickListener {
            val intent = Intent(this, CollectingListActivity::class.java)
            // Same target screen as the packing counter; only the EXTRA_PAUSED flag distinguishes
            // the paused view.
            intent.putExtra(CollectingListActivity.EXTRA_PAUSED, true)
            startActivityForResult(intent, REQUEST_CODE_COLLECTING_LIST)
        }
        refreshButton.setOnClickListener {
            loginAndFetchOrders()
        }
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipe.setOnRefreshListener {
            loginAndFetchOrders()
            // The swipe spinner is cleared at once; progress is shown by the loading overlay that
            // loginAndFetchOrders turns on.
            swipe.isRefreshing = false
        }
        loginAndFetchOrders()
    }

    /**
     * Sprawdza dostępność nowej wersji aplikacji.
     */
    private fun checkForUpdate() {
        // Skipped unless the device is registered, and skipped once the container flag is set. The
        // flag is set only on a successful response, so failed checks are retried on the next
        // refresh.
        val container = appContainer
        if (container.config.registrationStatus.value != RegistrationStatus.REGISTERED) return
        if (container.updateCheckedThisRun) return
        lifecycleScope.launch {
            when (val result = api.checkMobileUpdate()) {
                is ApiResult.Success -> {
                    // Set before the null check, so a successful response with no payload also
                    // counts as checked for this run.
                    container.updateCheckedThisRun = true
                    val info = result.value ?: return@launch
                    handleUpdateInfo(
                        UpdateInfo(
                            appVersion = info.appVersion,
                            buildVersion = info.buildVersion,
                            url = info.url,
                            apkAvailable = info.apkAvailable,
                            stationAppVersion = info.stationAppVersion,
                        ),
                    )
                }
                is ApiResult.HttpError -> when (result.code) {
                    // A 404 from the mobile-update endpoint falls back to the older version check;
                    // any other HTTP code is only logged.
                    404 -> checkForUpdateViaLicenseMs()
                    else -> Log.w(
                        "VersionCheck",
                        "Nie udało się sprawdzić wersji przez Station: HTTP ${result.code}",
                    )
                }
                is ApiResult.NetworkError -> Log.w(
                    "VersionCheck",
                    "Nie udało się sprawdzić wersji przez Station",
                    result.exception,
                )
            }
        }
    }

    /**
     * Fallback przy 404 na mobile-update.
     */
    private suspend fun checkForUpdateViaLicenseMs() {
        // The fallback response carries no APK or station data, so apkAvailable is forced to false
        // and stationAppVersion to null before the shared decision logic runs.
        when (val result = api.checkVersion()) {
            is ApiResult.Success -> {
                appContainer.updateCheckedThisRun = true
                val v = result.value
                val info = UpdateInfo(
                    appVersion = v.appVersion,
                    buildVersion = v.buildVersion,
                    url = v.url,
                    apkAvailable = false,
                    stationAppVersion = null,
                )
                handleUpdateInfo(info)
            }
            is ApiResult.HttpError -> Log.w(
                "VersionCheck",
                "Nie udało się sprawdzić wersji: HTTP ${result.code}",
            )
            is ApiResult.NetworkError -> Log.w(
                "VersionCheck",
                "Nie udało się sprawdzić wersji",
                result.exception,
            )
        }
    }

    private fun handleUpdateInfo(info: UpdateInfo) {
        // The running build's version code and name are compared with the server info; only an
        // Available decision leads to user interaction.
        when (val decision = decideUpdate(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, info)) {
            is UpdateDecision.Available -> {
                showUpdateDialog(decision, info.url)
            }
            is UpdateDecision.NoUpdate -> {
                // Brak nowszej wersji — czyścimy ewentualne wcześniej pobrane APK.
                clearUpdatesCache(cacheDir)
            }
        }
    }

    private fun showUpdateDialog(decision: UpdateDecision.Available, downloadUrl: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_new_version, null)
        // The base message shows appVersion and buildVersion, and the station warning is appended
        // only when the decision says a station update is needed.
        var message = getString(
            R.string.update_available_message,
            decision.appVersion,
            decision.buildVersion,
        )
        if (decision.stationUpdateRequired) {
            message += getString(
                R.string.update_available_station_warning,
                decision.appVersion,
            )
        }
        view.findViewById<TextView>(R.id.versionText).text = message

        // Not cancelable, so the dialog closes only through its buttons; Cancel just dismisses and
        // leaves any cached APK in place.
        AlertDialog.Builder(this)
            .setTitle(R.string.update_available_title)
            .setView(view)
            .setPositiveButton(R.string.action_download) { dialog, _ ->
                dialog.dismiss()
                startDownload(decision, downloadUrl)
            }
            .setNegativeButton(R.string.action_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Browser fallback for every download or install failure; a toast covers the case where no app
     * can open the link.
     */
    private fun openDownloadUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.error_no_app_for_link, Toast.LENGTH_SHORT).show()
        }
    }

    private fun startDownload(decision: UpdateDecision.Available, downloadUrl: String) {
        // The update cache is emptied first so only the APK being downloaded remains. The file is
        // named after buildVersion with an .apk suffix.
        clearUpdatesCache(cacheDir)
        val target = File(updatesCacheDir(cacheDir), "${decision.buildVersion}.apk")
        showDownloadProgressDialog(decision, downloadUrl, target)
    }

    private fun showDownloadProgressDialog(
        decision: UpdateDecision.Available,
        downloadUrl: String,
        targetFile: File,
    ) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_download_progress, null)
        val progressBar = view.findViewById<ProgressBar>(R.id.downloadProgressBar)
        val progressText = view.findViewById<TextView>(R.id.downloadProgressText)
        progressText.text = getString(R.string.update_downloading_title)

        // Declared before the dialog so the Cancel lambda can reach the job, which is assigned
        // only after show(); it cancels the coroutine and closes the dialog.
        var downloadJob: Job? = null
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.update_downloading_title)
            .setView(view)
            .setNegativeButton(R.string.action_cancel) { d, _ ->
                downloadJob?.cancel()
                d.dismiss()
            }
            .setCancelable(false)
            .show()

        downloadJob = lifecycleScope.launch {
            // Each progress callback is posted to the UI thread with runOnUiThread before it
            // touches the progress views.
            val result = api.downloadApk(targetFile, decision.source) { downloaded, total ->
                runOnUiThread { updateDownloadProgress(progressBar, progressText, downloaded, total) }
            }
            // The progress dialog is dismissed before any result dialog is shown. HTTP and network
            // failures differ only in the message passed to the error dialog.
            dialog.dismiss()
            when (result) {
                is ApiResult.Success -> handleDownloadedApk(result.value, decision, downloadUrl)
                is ApiResult.HttpError -> showDownloadErrorDialog(
                    decision,
                    downloadUrl,
                    getString(R.string.error_generic),
                )
                is ApiResult.NetworkError -> showDownloadErrorDialog(
                    decision,
                    downloadUrl,
                    getString(R.string.error_network),
                )
            }
        }
    }

    private fun updateDownloadProgress(
        progressBar: ProgressBar,
        progressText: TextView,
        bytesDownloaded: Long,
        totalBytes: Long,
    ) {
        // The product is computed before dividing, so small fractions are not truncated to zero.
        // For example, 512 of 2048 bytes gives 51200 / 2048 = 25 percent. An unknown or zero total
        // switches the bar to indeterminate.
        if (totalBytes > 0) {
            progressBar.isIndeterminate = false
            val percent = (bytesDownloaded * 100 / totalBytes).toInt()
            progressBar.progress = percent
            progressText.text = getString(R.string.update_download_progress, percent)
        } else {
            progressBar.isIndeterminate = true
            progressText.text = getString(R.string.update_downloading_title)
        }
    }

    private fun handleDownloadedApk(
        file: File,
        decision: UpdateDecision.Available,
        downloadUrl: String,
    ) {
        // Any verification result other than Valid deletes the file and offers the browser
        // fallback, so an unverified APK never reaches the installer.
        when (ApkInstaller.verify(this, file)) {
            ApkInstaller.VerificationResult.Valid -> proceedToInstall(file, decision, downloadUrl)
            else -> {
                file.delete()
                val message = getString(R.string.update_error_invalid_file)
                showDownloadErrorDialog(decision, downloadUrl, message)
            }
        }
    }

    private fun proceedToInstall(
        file: File,
        decision: UpdateDecision.Available,
        downloadUrl: String,
    ) {
        // Without install permission, the request is parked in pendingInstall before the user is
        // sent to settings. onResume finishes the install, and Cancel clears the parked request.
        if (!ApkInstaller.canRequestInstallPackages(this)) {
            pendingInstall = PendingInstall(file, decision, downloadUrl)
            AlertDialog.Builder(this)
                .setTitle(R.string.update_permission_title)
                .setMessage(R.string.update_permission_message)
                .setPositiveButton(R.string.action_ok) { d, _ ->
                    d.dismiss()
                    startActivity(ApkInstaller.buildUnknownSourcesSettingsIntent(this))
                }
                .setNegativeButton(R.string.action_cancel) { d, _ ->
                    pendingInstall = null
                    d.dismiss()
                }
                .setCancelable(false)
                .show()
            return
        }
        launchInstaller(file, decision, downloadUrl)
    }

    private fun launchInstaller(
        file: File,
        decision: UpdateDecision.Available,
        downloadUrl: String,
    ) {
        // If no app can handle the install intent, the error dialog is shown with the browser
        // fallback.
        try {
            startActivity(ApkInstaller.buildInstallIntent(this, file))
        } catch (e: ActivityNotFoundException) {
            val message = getString(R.string.error_no_app_for_link)
            showDownloadErrorDialog(decision, downloadUrl, message)
        }
    }

    /**
     * Shared error dialog for the whole update flow; its positive button opens downloadUrl
     * externally instead of retrying the download.
     */
    private fun showDownloadErrorDialog(
        decision: UpdateDecision.Available,
        downloadUrl: String,
        message: String,
    ) {
        AlertDialog.Builder(this)
            .setTitle(R.string.update_error_download_title)
            .setMessage(message)
            .setPositiveButton(R.string.action_open_in_browser) { d, _ ->
                d.dismiss()
                openDownloadUrl(downloadUrl)
            }
            .setNegativeButton(R.string.action_cancel) { d, _ -> d.dismiss() }
            .setCancelable(false)
            .show()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, and does nothing when no install is parked.
        // If the permission is still missing, the request stays parked for a later resume.
        val pending = pendingInstall ?: return
        if (ApkInstaller.canRequestInstallPackages(this)) {
            // Cleared before launching so that returning from the installer does not start it a
            // second time.
            pendingInstall = null
            launchInstaller(pending.file, pending.decision, pending.downloadUrl)
        }
    }

    private fun loginAndFetchOrders() {
        val config = appContainer.config
        // Without a configured address, only a toast is shown. The loading overlay is never turned
        // on, so no hideLoading call is needed.
        if (!config.addressConfigured) {
            Toast.makeText(this, R.string.prompt_configure_connection, Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        lifecycleScope.launch {
            // HTTP 402 and 409 map to dedicated config states, and every other failure maps to the
            // generic error state. fetchOrders later turns that status into a gate.
            when (val result = api.login()) {
                is ApiResult.Success -> {
                    config.updateRegistrationStatus(result.value)
                }
                is ApiResult.HttpError -> when (result.code) {
                    402 -> config.noLicense()
                    409 -> config.maxNumberOfCollectorsExceeded()
                    else -> config.registrationStatusError()
                }
                is ApiResult.NetworkError -> {
                    Log.e("Config", "Error by login", result.exception)
                    config.registrationStatusError()
                }
            }
            // Runs after every login outcome. The overlay is hidden, then fetchOrders decides from
            // the fresh status whether to load, and checkForUpdate applies its own registration
            // check.
            hideLoading()
            fetchOrders()
            checkForUpdate()
        }
    }

    private fun fetchOrders() {
        // The list and packing counter are reset before the gate, so a blocked status leaves an
        // empty screen. The paused counter is not reset here.
        noResultText.visibility = View.VISIBLE
        listView.adapter = null
        packingBadge.text = ""
        packingBadge.visibility = View.GONE
        packingCounterButton.isEnabled = false
        val config = appContainer.config
        // A Blocked gate shows its own message with a short or long duration and stops before any
        // network call.
        when (val gate = registrationGate(config.registrationStatus.value)) {
            is RegistrationGate.Blocked -> {
                Toast.makeText(
                    this,
                    gate.messageRes,
                    if (gate.duration == MessageDuration.LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT,
                ).show()
                return
            }
            RegistrationGate.Proceed -> Unit
        }
        showLoading()
        // The order request and the count request below run as separate coroutines and may finish
        // in either order. Only this one drives the loading overlay.
        lifecycleScope.launch {
            when (val result = api.fetchOrders(OrderStatus.READY_FOR_PACKING)) {
                is ApiResult.Success -> {
                    val orders = result.value
                    // On an empty list noResultText stays visible, as set at the top of
                    // fetchOrders.
                    if (orders.isNotEmpty()) {
                        noResultText.visibility = View.GONE
                    }
                    val adapter = OrderAdapter(this@OrderListActivity, orders, false, {})
                    listView.adapter = adapter
                    // The click handler indexes the orders list captured by this fetch. A detail
                    // screen's result triggers onActivityResult, which refetches everything.
                    listView.setOnItemClickListener { _, _, position, _ ->
                        val selectedOrder = orders[position]
                        val intent = Intent(this@OrderListActivity, OrderDetailActivity::class.java)
                        intent.putExtra("id", selectedOrder.id)
                        startActivityForResult(intent, REQUEST_CODE_ORDER_DETAIL)
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    }
                    hideLoading()
                }
                is ApiResult.HttpError -> {
                    Toast.makeText(this@OrderListActivity, R.string.error_generic, Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
                is ApiResult.NetworkError -> {
                    Toast.makeText(this@OrderListActivity, R.string.error_network, Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            }
        }

        // Pobierz i pokaż liczbę zleceń COLLECTING (Pakowane / Wstrzymane)
        lifecycleScope.launch {
            // Reuses the packing badge and button reset at the top of fetchOrders, so they stay
            // disabled until this count arrives.
            when (val countResult = api.fetchOrderCount(OrderStatus.COLLECTING)) {
                is ApiResult.Success -> {
                    val counts = countResult.value
                    showCounter(packingBadge, packingCounterButton, counts.packing)
                    // Licznik wstrzymanych jest widoczny tylko, gdy serwer zwraca paused.
                    pausedCounterContainer.visibility =
                        if (counts.paused != null) View.VISIBLE else View.GONE
                    // A null paused value hides the paused counter and is recorded in the
                    // container as no paused list being available.
                    appContainer.pausedListAvailable = counts.paused != null
                    // A missing paused value counts as zero, which hides the badge and disables
                    // the button.
                    showCounter(pausedBadge, pausedCounterButton, counts.paused ?: 0)
                }
                is ApiResult.HttpError, is ApiResult.NetworkError -> {
                    // On any failure both counters show zero and their buttons are disabled; the
                    // paused container's visibility is left as it was.
                    showCounter(packingBadge, packingCounterButton, 0)
                    showCounter(pausedBadge, pausedCounterButton, 0)
                }
            }
        }
    }

    /**
     * A count of zero or less clears and hides the badge and disables the button. For example, 3
     * shows "3" and enables the button.
     */
    private fun showCounter(badge: TextView, button: ImageButton, count: Int) {
        if (count > 0) {
            badge.text = count.toString()
            badge.visibility = View.VISIBLE
            button.isEnabled = true
        } else {
            badge.text = ""
            badge.visibility = View.GONE
            button.isEnabled = false
        }
    }

    /**
     * Every returning child screen, whatever its request or result code, triggers a full reload of
     * the list and counters.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fetchOrders()
    }

    private fun showLoading() {
        // Shared by login and order fetching; each path that shows the overlay hides it again when
        // its request finishes.
        loadingOverlay.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loadingOverlay.visibility = View.GONE
    }
}
