/*
 * Keeps the app's settings in the "app_settings" SharedPreferences file and loads them all into
 * properties once, when the object is built. Each save method writes one key and then updates the
 * matching property. The registration status lives only in memory, as a StateFlow that observers
 * collect. The setters below replace its value, and a login response can also store a device
 * secret. LocaleHelper reads the same language and theme keys from this file when an activity
 * starts.
 */
package com.tallerel.packhub.config

import android.content.Context
import android.content.SharedPreferences
import com.tallerel.packhub.AppDefaults
import com.tallerel.packhub.device.LoginResponse
import com.tallerel.packhub.device.RegistrationStatus
import com.tallerel.packhub.locale.AppLanguage
import com.tallerel.packhub.locale.AppTheme
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Przechowywanie konfiguracji aplikacji przez SharedPreferences.
 */
class Config(context: Context) {

    /**
     * The file name and the "language" and "theme" keys must stay the same as those in
     * LocaleHelper, or saved choices will not reach activities.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    var backendUrl: String = ""
        private set
    var backendPort: Int = AppDefaults.BACKEND_PORT
        private set

    /**
     * True gdy zarówno URL jak i port backendu zostały zapisane w SharedPreferences.
     */
    var addressConfigured: Boolean = false

    /**
     * This value is not persisted, so each new Config starts at UNKNOWN until one of the setters
     * below runs.
     */
    private val _registrationStatus = MutableStateFlow(RegistrationStatus.UNKNOWN)
    val registrationStatus: StateFlow<RegistrationStatus> = _registrationStatus.asStateFlow()

    /**
     * Aktualizacja statusu z odpowiedzi logowania urządzenia; sekret urządzenia,
     * jeśli jest w odpowiedzi, zostaje zapisany.
     */
    fun updateRegistrationStatus(loginResponse: LoginResponse) {
        _registrationStatus.value = loginResponse.status
        // A response with a null secret leaves the stored secret and deviceSecret unchanged.
        loginResponse.deviceSecret?.let { saveDeviceSecret(it) }
    }

    /**
     * Błąd połączenia z backendem (a nie odrzucenie przez backend).
     */
    fun registrationStatusError() {
        _registrationStatus.value = RegistrationStatus.CONNECTION_ERROR
    }

    fun noLicense() {
        _registrationStatus.value = RegistrationStatus.NO_LICENSE
    }

    /** Backend odrzucił rejestrację (maks. liczba kolektorów osiągnięta). */
    fun maxNumberOfCollectorsExceeded() {
        _registrationStatus.value = RegistrationStatus.MAX_COLLECTORS_EXCEEDED
    }

    /**
     * Reset statusu do UNKNOWN. [deviceSecret] w SharedPreferences nie jest kasowany.
     */
    fun resetRegistrationStatus() {
        _registrationStatus.value = RegistrationStatus.UNKNOWN
    }

    /**
     * A random UUID is created on the first load and read back from preferences after that.
     */
    var deviceId: String = ""
        private set
    var deviceSecret: String? = null
        private set

    /** Preferowany język UI. */
    var language: AppLanguage = AppLanguage.DEFAULT
        private set

    /** Preferowany tryb ciemny/jasny. */
    var theme: AppTheme = AppTheme.DEFAULT
        private set

    init {
        load()
    }

    fun load() {
        // This only ever sets the flag to true, and only when both keys exist. If just one key was
        // saved, the flag keeps its current value.
        if (prefs.contains("backend_url") && prefs.contains("backend_port")) {
            addressConfigured = true
        }
        backendPort = prefs.getInt("backend_port", AppDefaults.BACKEND_PORT)
        backendUrl = prefs.getString("backend_url", "http://192.168.0.10") ?: "http://192.168.0.10"
        deviceId = prefs.getString("device_id", "") ?: ""
        // An empty stored id is treated like a missing one and replaced.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString()
            prefs.edit().putString("device_id", deviceId).apply()
        }
        deviceSecret = prefs.getString("device_secret", null)
        // A missing or unknown code falls back to the enum's DEFAULT through fromCode.
        language = AppLanguage.fromCode(prefs.getString("language", null))
        theme = AppTheme.fromCode(prefs.getString("theme", null))
    }

    /** Zapisuje nowy język w SharedPreferences i od razu aktualizuje [language]. */
    fun saveLanguage(language: AppLanguage) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a LocaleHelper read right after sees the new code.
        prefs.edit().putString("language", language.code).apply()
        this.language = language
    }

    fun saveTheme(theme: AppTheme) {
        prefs.edit().putString("theme", theme.code).apply()
        this.theme = theme
    }

    fun saveDeviceSecret(secret: String) {
        prefs.edit().putString("device_secret", secret).apply()
        deviceSecret = secret
    }

    /**
     * The port is stored as given, with no range check.
     */
    fun saveBackendPort(port: Int) {
        prefs.edit().putInt("backend_port", port).apply()
        backendPort = port
    }

    fun saveBackendUrl(url: String) {
        prefs.edit().putString("backend_url", url).apply()
        backendUrl = url
    }

    fun getFullBackendAddress(): String {
        return "$backendUrl:$backendPort"
    }
}
