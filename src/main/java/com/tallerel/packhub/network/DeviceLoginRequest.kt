package com.tallerel.packhub.network

/** Body for the /c/device/login call. */
data class DeviceLoginRequest(val deviceId: String)
