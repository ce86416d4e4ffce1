package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken

/** Odczyt licznika zamówień na TypeToken Gsona, by zachować typ generyczny w dispatcherze execute. */
class PackHubApiClientFetchOrderCountTypeToken : TypeToken<OrderCountResponse>()
