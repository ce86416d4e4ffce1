package com.tallerel.packhub.locale

/**
 * Dostępne języki interfejsu z kodami IETF BCP-47.
 */
enum class AppLanguage(val code: String) {
    POLISH("pl"),
    ENGLISH("en"),
    GERMAN("de"),
    UKRAINIAN("uk");

    companion object {
        val DEFAULT = POLISH

        /**
         * A null or unrecognised code falls back to POLISH instead of throwing.
         */
        fun fromCode(code: String?): AppLanguage = entries.firstOrNull { it.code == code } ?: DEFAULT
    }
}
