package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken
import com.tallerel.packhub.order.model.Order

/** Odczyt listy zamówień na TypeToken Gsona, by zachować typ List<Order> w dispatcherze execute. */
class PackHubApiClientFetchOrdersTypeToken : TypeToken<List<Order>>()
