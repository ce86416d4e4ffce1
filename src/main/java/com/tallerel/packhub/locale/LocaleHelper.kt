package com.tallerel.packhub.locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Stosuje preferowany [AppLanguage] i [AppTheme] do Context przekazanego przez activity,
 * przed zbudowaniem jej ekranu.
 */
object LocaleHelper {
    /**
     * Must match the preferences file and keys that Config writes.
     */
    private const val PREFS_NAME = "app_settings"

    private const val KEY_LANGUAGE = "language"
    private const val KEY_THEME = "theme"

    fun getSavedLanguage(context: Context): AppLanguage {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return AppLanguage.fromCode(prefs.getString(KEY_LANGUAGE, null))
    }

    fun getSavedTheme(context: Context): AppTheme {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return AppTheme.fromCode(prefs.getString(KEY_THEME, null))
    }

    /** Zawija dany context tak, że zasoby używają zapisanego języka, a [android.content.res.Configuration.uiMode] jest ustawione na żądany tryb. */
    fun wrap(context: Context): Context {
        val locale = Locale.forLanguageTag(getSavedLanguage(context).code)
        // This also changes the JVM-wide default locale, which affects Locale-dependent formatting
        // outside this context.
        Locale.setDefault(locale)

        // Changes go to a copy, so the base context's configuration stays untouched.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        nightModeFor(getSavedTheme(context))?.let { nightMode ->
            configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or nightMode
        }
        return context.createConfigurationContext(configuration)
    }

    private fun nightModeFor(theme: AppTheme): Int? = when (theme) {
        AppTheme.LIGHT -> Configuration.UI_MODE_NIGHT_NO
        AppTheme.DARK -> Configuration.UI_MODE_NIGHT_YES
        AppTheme.SYSTEM -> null // nie zmieniaj uiMode - respektuj to co już zgłasza kontekst bazowy
    }
}
