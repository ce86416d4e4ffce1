/*
 * Outcome of an update check: either nothing to do, or a newer build with its versions, source and
 * station flag.
 */
package com.tallerel.packhub.update

sealed class UpdateDecision {
    object NoUpdate : UpdateDecision()
    data class Available(
        val appVersion: String,
        val buildVersion: String,
        val source: UpdateSource,
        val stationUpdateRequired: Boolean,
    ) : UpdateDecision()
}
