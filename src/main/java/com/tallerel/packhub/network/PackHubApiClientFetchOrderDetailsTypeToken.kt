package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken
import com.tallerel.packhub.order.model.OrderDetails

/** Odczyt szczegółów zamówienia na TypeToken Gsona, by zachować typ generyczny w dispatcherze execute. */
class PackHubApiClientFetchOrderDetailsTypeToken : TypeToken<OrderDetails>()
