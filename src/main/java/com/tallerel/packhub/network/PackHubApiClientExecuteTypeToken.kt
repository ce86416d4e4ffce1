package com.tallerel.packhub.network

import com.google.gson.reflect.TypeToken

/** Obejście kasowania typów generycznych lambdy dispatchera execute względem TypeToken Gsona. */
class PackHubApiClientExecuteTypeToken : TypeToken<Any>()
