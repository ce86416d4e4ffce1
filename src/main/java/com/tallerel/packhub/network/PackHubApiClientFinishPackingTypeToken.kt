package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken

/**
 * Odczyt zakończenia pakowania na TypeToken Gsona, by zachować typ generyczny
 * w dispatcherze execute.
 */
class PackHubApiClientFinishPackingTypeToken : TypeToken<Unit>()
