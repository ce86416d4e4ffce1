package com.tallerel.packhub.device

/**
 * Decyzja czy przejść dalej czy zablokować z komunikatem.
 */
sealed class RegistrationGate {
    object Proceed : RegistrationGate()
    /**
     * Only MAX_COLLECTORS_EXCEEDED overrides the SHORT default.
     */
    data class Blocked(val messageRes: Int, val duration: MessageDuration = MessageDuration.SHORT) : RegistrationGate()
}
