package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken

/** Odczyt tworzenia dokumentu sprzedaży na TypeToken Gsona, by zachować typ generyczny w dispatcherze execute. */
class PackHubApiClientCreateSalesDocumentTypeToken : TypeToken<Unit>()
