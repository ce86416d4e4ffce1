/*
 * Builds the app-wide AppContainer in onCreate; the private setter prevents reassignment from
 * outside.
 */
package com.tallerel.packhub

import android.app.Application

class PackHubApplication : Application() {

    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
