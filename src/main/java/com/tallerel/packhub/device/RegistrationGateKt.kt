/*
 * Maps each RegistrationStatus to a gate decision: only REGISTERED lets the caller go on, and
 * every other status blocks with a string resource and a display duration. The when covers all six
 * enum values with no else, so a new status needs its own branch here.
 */
@file:JvmName("RegistrationGateKt")

package com.tallerel.packhub.device

import com.tallerel.packhub.R

/**
 * Mapuje status rejestracji na decyzję [RegistrationGate] wraz z komunikatem do wyświetlenia.
 */
fun registrationGate(status: RegistrationStatus): RegistrationGate = when (status) {
    RegistrationStatus.CONNECTION_ERROR -> RegistrationGate.Blocked(
        R.string.error_backend_connection
    )
    RegistrationStatus.REGISTERED -> RegistrationGate.Proceed
    RegistrationStatus.MAX_COLLECTORS_EXCEEDED -> RegistrationGate.Blocked(
        // Świadome odrzucenie przez backend - komunikat wyświetlany dłużej.
        R.string.error_max_collectors_exceeded, MessageDuration.LONG
    )
    // The inner else can only see UNKNOWN, because the outer branch lets in just these three
    // values, and all three use the default SHORT duration.
    RegistrationStatus.UNKNOWN, RegistrationStatus.WAITING, RegistrationStatus.NO_LICENSE -> RegistrationGate.Blocked(
        when (status) {
            RegistrationStatus.WAITING -> R.string.status_registration_waiting
            RegistrationStatus.NO_LICENSE -> R.string.error_no_license
            else -> R.string.error_not_registered // UNKNOWN
        }
    )
}
