package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken

/** Odczyt wznowienia pakowania na TypeToken Gsona, by zachować typ generyczny w dispatcherze execute. */
class PackHubApiClientResumePackingTypeToken : TypeToken<Unit>()
