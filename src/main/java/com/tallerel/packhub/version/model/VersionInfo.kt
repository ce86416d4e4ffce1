package com.tallerel.packhub.version.model

/**
 * Информация о версии/обновлении
 */
data class VersionInfo(
    val appVersion: String,
    val buildVersion: String,
    val url: String,
)
