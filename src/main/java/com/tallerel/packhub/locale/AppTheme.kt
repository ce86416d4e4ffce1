package com.tallerel.packhub.locale

/**
 * Preferowany tryb kolorystyczny. [SYSTEM] nie nadpisuje trybu zgłaszanego przez system;
 * [LIGHT]/[DARK] wymuszają tryb niezależnie od systemu.
 */
enum class AppTheme(val code: String) {
    LIGHT("light"),
    DARK("dark"),
    SYSTEM("system");

    companion object {
        /**
         * A missing or unrecognised stored code gives LIGHT, not SYSTEM.
         */
        val DEFAULT = LIGHT

        fun fromCode(code: String?): AppTheme = entries.firstOrNull { it.code == code } ?: DEFAULT
    }
}
