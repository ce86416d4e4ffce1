package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken

/**
 * Odczyt zawieszenia pakowania na TypeToken Gsona, by zachować typ generyczny
 * w dispatcherze execute.
 */
class PackHubApiClientPausePackingTypeToken : TypeToken<Unit>()
