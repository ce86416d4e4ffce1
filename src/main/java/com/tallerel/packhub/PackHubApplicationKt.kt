@file:JvmName("PackHubApplicationKt")

package com.tallerel.packhub

import android.app.Activity

/** Access the application-scoped dependency container from any Activity. */
val Activity.appContainer: AppContainer
    get() = (application as PackHubApplication).container
