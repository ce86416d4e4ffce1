/*
 * Update metadata compared against the installed build; stationAppVersion may be null.
 */
package com.tallerel.packhub.update

data class UpdateInfo(
    val appVersion: String,
    val buildVersion: String,
    val url: String,
    val apkAvailable: Boolean,
    val stationAppVersion: String?,
)
