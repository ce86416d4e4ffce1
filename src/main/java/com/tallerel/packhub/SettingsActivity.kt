/*
 * Settings screen where the backend address is set, either typed in or found by probing every host
 * of the device's local IPv4 subnet on the default backend port. Any new address is written to the
 * shared config and followed by a login attempt, whose result is mapped to a registration status
 * and shown in the status views. The loading overlay is shown before each asynchronous step and
 * hidden when registration finishes or the scan finds nothing. Changing the language or theme
 * saves the choice and relaunches the task at OrderListActivity, so screens are rebuilt with the
 * new setting.
 */
package com.tallerel.packhub

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.tallerel.packhub.config.Config
import com.tallerel.packhub.device.LoginResponse
import com.tallerel.packhub.device.RegistrationStatus
import com.tallerel.packhub.locale.AppLanguage
import com.tallerel.packhub.locale.AppTheme
import com.tallerel.packhub.locale.LocaleAwareActivity
import com.tallerel.packhub.network.ApiResult
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class SettingsActivity : LocaleAwareActivity() {
    /**
     * Resolved on first use, so the app container is only touched once a scan or registration
     * needs the API.
     */
    private val api by lazy { appContainer.api }
    private lateinit var loadingOverlay: View

    /**
     * Language-to-radio-button lookup. The pickers also invert it, so every language here needs
     * its own button id.
     */
    private val languageRadioButtonId = mapOf(
        AppLanguage.POLISH to R.id.languagePolish,
        AppLanguage.ENGLISH to R.id.languageEnglish,
        AppLanguage.GERMAN to R.id.languageGerman,
        AppLanguage.UKRAINIAN to R.id.languageUkrainian
    )

    private val themeRadioButtonId = mapOf(
        AppTheme.LIGHT to R.id.themeLight,
        AppTheme.DARK to R.id.themeDark,
        AppTheme.SYSTEM to R.id.themeSystem
    )

    /**
     * Pre-fills the address fields from config, wires the buttons and pickers, then draws the
     * current registration status without toasts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings)

        loadingOverlay = findViewById(R.id.loadingOverlay)

        val urlEditText = findViewById<EditText>(R.id.urlEditText)
        val portEditText = findViewById<EditText>(R.id.portEditText)
        val saveButton = findViewById<Button>(R.id.saveButton)
        val ipScanButton = findViewById<Button>(R.id.ipScanButton)

        val config = appContainer.config

        urlEditText.setText(config.backendUrl)
        portEditText.setText(config.backendPort.toString())
        saveButton.setOnClickListener {
            val enteredUrl = urlEditText.text.toString().trim()
            if (enteredUrl.isEmpty()) {
                Toast.makeText(this, R.string.error_invalid_address, Toast.LENGTH_SHORT).show()
            } else {
                if (!enteredUrl.startsWith("http://") && !enteredUrl.startsWith("https://")) {
                    urlEditText.setText("http://$enteredUrl")
                }
                // The URL is stored before the port is checked, so a bad port still keeps the new
                // URL but leaves addressConfigured and registration untouched.
                config.saveBackendUrl(urlEditText.text.toString())

                if (portEditText.text.toString().toIntOrNull() != null) {
                    config.saveBackendPort(portEditText.text.toString().toInt())
                    config.addressConfigured = true
                    registerDeviceAndUpdateDeviceStatus()
                } else {
                    Toast.makeText(this, R.string.error_invalid_port, Toast.LENGTH_SHORT).show()
                }
            }
        }

        ipScanButton.setOnClickListener {
            try {
                // Throws SocketException on interface errors, which the catch below turns into a
                // toast. A null address shows nothing at all.
                val localIp = getLocalIpAddress()
                if (localIp != null) {
                    Toast.makeText(this, getString(R.string.scanning_network_for_ip, localIp), Toast.LENGTH_SHORT).show()
                    showLoading()
                    // Exceptions raised inside this coroutine are not caught by the surrounding
                    // try, which only covers the synchronous setup.
                    lifecycleScope.launch {
                        val prefix = getLocalNetworkPrefixLength(localIp)
                        val results = scanNetwork(localIp, prefix, port = AppDefaults.BACKEND_PORT)
                        if (results.isNotEmpty()) {
                            // Results come back in subnet order, so the lowest responding address
                            // is picked.
                            val foundIp = results.first()
                            urlEditText.setText(foundIp)
                            portEditText.setText(AppDefaults.BACKEND_PORT.toString())
                            config.saveBackendUrl("http://$foundIp")
                            config.saveBackendPort(AppDefaults.BACKEND_PORT)
                            config.addressConfigured = true
                            registerDeviceAndUpdateDeviceStatus()
                        } else {
                            Toast.makeText(this@SettingsActivity, R.string.error_station_not_found, Toast.LENGTH_LONG).show()
                            hideLoading()
                        }
                    }
                }
            }
            catch(e: Exception) {
                Log.e("SettingsActivity", "Error by ip scan", e)
                Toast.makeText(this, R.string.error_unexpected, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<TextView>(R.id.versionValue).apply {
            text = buildString {
                append(BuildConfig.VERSION_NAME)
                append(" (build ")
                append(BuildConfig.VERSION_CODE)
                append(")")
            }
        }

        findViewById<Button>(R.id.registerButton).apply {
            setOnClickListener { registerDeviceAndUpdateDeviceStatus() }
        }

        setupLanguagePicker(config)
        setupThemePicker(config)

        updateDeviceStatus()

        findViewById<Button>(R.id.backButton).setOnClickListener {
            // RESULT_OK tells the caller that settings may have changed.
            setResult(RESULT_OK)
            finish()
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null if there
     * is none.
     */
    @Throws(SocketException::class)
    fun getLocalIpAddress(): String? {
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val intf = interfaces.nextElement()
            val addrs = intf.inetAddresses
            while (addrs.hasMoreElements()) {
                val addr = addrs.nextElement()
                if (!addr.isLoopbackAddress && addr is Inet4Address) {
                    return addr.hostAddress
                }
            }
        }
        return null
    }

    /**
     * Finds the interface address whose text equals the given IP and returns its prefix length. If
     * no entry matches, it assumes a /24.
     */
    fun getLocalNetworkPrefixLength(ip: String): Int {
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val intf = interfaces.nextElement()
            intf.interfaceAddresses.forEach { interfaceAddress ->
                val ipv4 = interfaceAddress.address
                if (ipv4.hostAddress == ip) {
                    return interfaceAddress.networkPrefixLength.toInt()
                }
            }
        }
        return 24
    }

    /**
     * Starts one IO coroutine per host, while the semaphore caps how many pings run at once.
     * awaitAll keeps input order, so the returned list is in ascending address order.
     * coroutineScope makes one failing probe cancel the rest and rethrow.
     */
    suspend fun scanNetwork(deviceIp: String, prefixLength: Int = 24, port: Int = AppDefaults.BACKEND_PORT): List<String> = coroutineScope {
        val semaphore = Semaphore(AppDefaults.NETWORK_SCAN_MAX_CONCURRENCY)
        val hosts = hostsInSubnet(deviceIp, prefixLength)

        hosts.map { ip ->
            async(Dispatchers.IO) {
                // The device's own address is skipped before taking a permit, so it never uses up
                // a concurrency slot.
                if (ip == deviceIp) return@async null
                val hit = semaphore.withPermit { pingWithRetry(ip, port) }
                if (hit) ip else null
            }
        }.awaitAll().filterNotNull()
    }

    fun hostsInSubnet(deviceIp: String, prefixLength: Int): List<String> {
        val ipLong = ipToLong(deviceIp)
        // Host count is 2^(32-prefix)-2. /24 gives 254, while /31, /32 or out-of-range prefixes
        // give -1 and fall back.
        val size = if (prefixLength in 0..30) (1L shl (32 - prefixLength)) - 2 else -1L
        // Subnets that are empty or too large to scan fall back to a /24
        if (size !in 1..AppDefaults.NETWORK_SCAN_MAX_HOSTS) {
            // The fallback returns only if 254 lies within NETWORK_SCAN_MAX_HOSTS.
            return hostsInSubnet(deviceIp, 24)
        }
        // Mask arithmetic is done in Long; the upper 32 bits of the mask are ignored because
        // ipLong only has low bits set.
        val mask = -1L shl (32 - prefixLength)
        val network = ipLong and mask
        val broadcast = network or ((1L shl (32 - prefixLength)) - 1)
        val hosts = (network + 1 until broadcast)
        return hosts.map { longToIp(it) }
    }

    private fun ipToLong(ip: String): Long {
        val parts = ip.split(".").map { it.toLong() }
        return (parts[0] shl 24) or (parts[1] shl 16) or (parts[2] shl 8) or parts[3]
    }

    /**
     * Inverse of ipToLong; each octet is masked to 0..255.
     */
    private fun longToIp(ip: Long): String {
        val b1 = (ip shr 24) and 0xFF
        val b2 = (ip shr 16) and 0xFF
        val b3 = (ip shr 8) and 0xFF
        val b4 = ip and 0xFF
        return "$b1.$b2.$b3.$b4"
    }

    /**
     * Stops at the first successful ping, so a responsive host costs one call and a silent one
     * costs NETWORK_SCAN_RETRY_ATTEMPTS calls.
     */
    private suspend fun pingWithRetry(ip: String, port: Int): Boolean {
        repeat(AppDefaults.NETWORK_SCAN_RETRY_ATTEMPTS) { if (api.ping(ip, port)) return true }
        return false
    }

    /**
     * The login result decides the stored registration status; the UI is redrawn afterwards so it
     * reads the updated config.
     */
    internal fun registerDeviceAndUpdateDeviceStatus() {
        showLoading()
        val config = appContainer.config
        lifecycleScope.launch {
            val loginAttempt = api.login()
            when (loginAttempt) {
                is ApiResult.Success<LoginResponse> -> {
                    config.updateRegistrationStatus(loginAttempt.value)
                }
                is ApiResult.HttpError -> {
                    when (loginAttempt.code) {
                        // HTTP 402 marks the device as unlicensed and 409 as over the collector
                        // limit; any other status resets registration.
                        402 -> config.noLicense()
                        409 -> config.maxNumberOfCollectorsExceeded()
                        else -> config.resetRegistrationStatus()
                    }
                }
                is ApiResult.NetworkError -> {
                    // Network failures are logged and treated as unregistered.
                    Log.e("Config", "Error by registration", loginAttempt.exception)
                    config.resetRegistrationStatus()
                }
            }
            // The toast is shown only here, after an explicit attempt; the call from onCreate
            // stays silent.
            updateDeviceStatus(showToast = true)
            hideLoading()
        }
    }

    /**
     * Reads the registration status once and uses that snapshot for both the status text and the
     * button label.
     */
    private fun updateDeviceStatus(showToast: Boolean = false) {
        val config = appContainer.config

        findViewById<TextView>(R.id.deviceId).apply {
            text = config.deviceId
        }

        val status = config.registrationStatus.value
        findViewById<TextView>(R.id.status).apply {
            text = when (status) {
                RegistrationStatus.REGISTERED -> {
                    if (showToast) Toast.makeText(this@SettingsActivity, R.string.device_registered, Toast.LENGTH_SHORT).show()
                    getString(R.string.status_registered)
                }
                RegistrationStatus.UNKNOWN -> {
                    if (showToast) Toast.makeText(this@SettingsActivity, R.string.error_registration, Toast.LENGTH_SHORT).show()
                    getString(R.string.status_unregistered)
                }
                RegistrationStatus.WAITING -> {
                    if (showToast) Toast.makeText(this@SettingsActivity, R.string.registration_must_be_confirmed, Toast.LENGTH_SHORT).show()
                    getString(R.string.status_waiting)
                }
                 RegistrationStatus.NO_LICENSE -> {
                    if (showToast) Toast.makeText(this@SettingsActivity, R.string.error_no_license, Toast.LENGTH_SHORT).show()
                    getString(R.string.status_no_license)
                }
                RegistrationStatus.MAX_COLLECTORS_EXCEEDED -> {
                    if (showToast) Toast.makeText(this@SettingsActivity, R.string.error_collectors_limit_exceeded_short, Toast.LENGTH_SHORT).show()
                    getString(R.string.status_limit_exceeded)
                }

                else -> getString(R.string.status_unknown)
            }
        }

        val registerButton = findViewById<Button>(R.id.registerButton)
        // Registered devices are offered re-registration, pending or blocked states offer a
        // refresh, and the rest offer registration.
        registerButton.text = when (status) {
            RegistrationStatus.REGISTERED -> getString(R.string.action_register_again)
            RegistrationStatus.UNKNOWN -> getString(R.string.action_register)
            RegistrationStatus.WAITING,
            RegistrationStatus.MAX_COLLECTORS_EXCEEDED,
            RegistrationStatus.NO_LICENSE -> getString(R.string.action_refresh)
            else -> getString(R.string.action_register)
        }
    }

    private fun showLoading() {
        loadingOverlay.visibility = View.VISIBLE
    }

    internal fun hideLoading() {
        loadingOverlay.visibility = View.GONE
    }

    private fun setupLanguagePicker(config: Config) {
        val languageRadioGroup = findViewById<RadioGroup>(R.id.languageRadioGroup)

        // Reverse map from radio id to language, used to turn the checked button back into a
        // setting.
        val buttonIdToLanguage = languageRadioButtonId.entries.associate { (language, viewId) ->
            viewId to language
        }

        // Checked before the listener is attached, so the initial selection does not trigger a
        // restart. getValue throws if the saved language has no button.
        languageRadioGroup.check(languageRadioButtonId.getValue(config.language))

        languageRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            val selectedLanguage = buttonIdToLanguage.getValue(checkedId)
            // Re-selecting the current language does nothing; only a real change saves and
            // restarts.
            if (selectedLanguage != config.language) {
                config.saveLanguage(selectedLanguage)
                restartAppToApplySettings()
            }
        }
    }

    private fun setupThemePicker(config: Config) {
        val themeRadioGroup = findViewById<RadioGroup>(R.id.themeRadioGroup)
        val buttonIdToTheme = themeRadioButtonId.entries.associate { (theme, viewId) -> viewId to theme }

        // Mirrors the language picker: the initial check comes before the listener, and a restart
        // happens only on a changed theme.
        themeRadioGroup.check(themeRadioButtonId.getValue(config.theme))

        themeRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            val selectedTheme = buttonIdToTheme.getValue(checkedId)
            if (selectedTheme != config.theme) {
                config.saveTheme(selectedTheme)
                restartAppToApplySettings()
            }
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK drops the whole back stack and starts OrderListActivity fresh, so
     * no screen keeps the old locale or theme.
     */
    private fun restartAppToApplySettings() {
        val intent = Intent(this, OrderListActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        startActivity(intent)
    }
}
