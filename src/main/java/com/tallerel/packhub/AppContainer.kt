package com.tallerel.packhub

import android.content.Context
import com.tallerel.packhub.config.Config
import com.tallerel.packhub.network.PackHubApiClient

class AppContainer(context: Context) {
    /**
     * The application context is stored so the container never keeps a destroyed Activity alive.
     */
    val config: Config = Config(context.applicationContext)
    val api: PackHubApiClient = PackHubApiClient(config)
    // Used to decide whether the packing list offers resuming a paused order.
    // Lives only as long as the process, so it is false again after a restart.
    var pausedListAvailable: Boolean = false
    // True once the update check has already run during this process.
    var updateCheckedThisRun: Boolean = false
}
