package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken

/** Odczyt tworzenia przesyłki na TypeToken Gsona, by zachować typ generyczny w dispatcherze execute. */
class PackHubApiClientCreateShipmentTypeToken : TypeToken<Unit>()
