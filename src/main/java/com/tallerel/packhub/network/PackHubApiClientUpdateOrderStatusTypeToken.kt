package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken

/** Odczyt zmiany statusu zamówienia na TypeToken Gsona, by zachować typ generyczny w dispatcherze execute. */
class PackHubApiClientUpdateOrderStatusTypeToken : TypeToken<Unit>()
