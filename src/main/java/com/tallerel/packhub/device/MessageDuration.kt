package com.tallerel.packhub.device

/** Czas wyświetlania komunikatu. */
enum class MessageDuration { SHORT, LONG }
