package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken
import com.tallerel.packhub.version.model.VersionInfo

/** Odczyt sprawdzania wersji na TypeToken Gsona, by zachować typ generyczny w dispatcherze execute. */
class PackHubApiClientCheckVersionTypeToken : TypeToken<VersionInfo>()
