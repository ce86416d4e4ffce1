package com.tallerel.packhub.device

/** Status rejestracji urządzenia. */
enum class RegistrationStatus { UNKNOWN, CONNECTION_ERROR, REGISTERED, WAITING, NO_LICENSE, MAX_COLLECTORS_EXCEEDED }
