package com.tallerel.packhub.version.model

/**
 * Мобильное обновление: ссылка на APK и сопоставление с версией станции.
 */
data class MobileUpdateInfo(
    val appVersion: String,
    val buildVersion: String,
    val url: String,
    val apkAvailable: Boolean,
    val stationAppVersion: String,
)
