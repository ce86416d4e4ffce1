package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken
import com.tallerel.packhub.device.LoginResponse

/** Odczyt loginu stacji na TypeToken Gsona, by zachować typ generyczny w dispatcherze execute. */
class PackHubApiClientLoginTypeToken : TypeToken<LoginResponse>()
