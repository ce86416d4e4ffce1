package com.tallerel.packhub.device

/** Odpowiedź logowania urządzenia - status rejestracji plus opcjonalny sekret dla [com.tallerel.packhub.config.Config.saveDeviceSecret]. */
data class LoginResponse(val status: RegistrationStatus, val deviceSecret: String? = null)
