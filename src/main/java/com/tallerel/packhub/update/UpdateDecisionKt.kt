/*
 * Compares remote update info with the installed build and yields an UpdateDecision.
 */
@file:JvmName("UpdateDecisionKt")

package com.tallerel.packhub.update

fun decideUpdate(
    currentVersionCode: Int,
    currentVersionName: String,
    info: UpdateInfo,
): UpdateDecision {
    // A non-integer buildVersion such as "1.2" yields NoUpdate; so does one not above the current
    // code: remote "57" with current 57 is NoUpdate, "58" is Available.
    val remoteBuildVersion = info.buildVersion.toIntOrNull() ?: return UpdateDecision.NoUpdate
    if (remoteBuildVersion <= currentVersionCode) return UpdateDecision.NoUpdate

    // Station is chosen only when a station version is known and apkAvailable is true; otherwise
    // info.url is used.
    val source = if (info.stationAppVersion != null && info.apkAvailable) {
        UpdateSource.Station
    } else {
        UpdateSource.External(info.url)
    }
    val stationUpdateRequired = if (info.stationAppVersion != null) {
        // Case-insensitive, so "1.4-RC" against "1.4-rc" counts as equal and gives false.
        !info.appVersion.equals(info.stationAppVersion, ignoreCase = true)
    } else {
        // No station version known: compare against the installed version name.
        !info.appVersion.equals(currentVersionName, ignoreCase = true)
    }

    return UpdateDecision.Available(
        appVersion = info.appVersion,
        buildVersion = info.buildVersion,
        source = source,
        stationUpdateRequired = stationUpdateRequired,
    )
}
