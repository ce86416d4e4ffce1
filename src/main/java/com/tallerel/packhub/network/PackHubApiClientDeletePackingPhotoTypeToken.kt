package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken

/**
 * Odczyt usuwania zdjęcia na TypeToken Gsona, by zachować typ generyczny
 * w dispatcherze execute.
 */
class PackHubApiClientDeletePackingPhotoTypeToken : TypeToken<Unit>()
