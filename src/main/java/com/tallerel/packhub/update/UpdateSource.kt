/*
 * Where an update APK comes from: the station, or an external URL.
 */
package com.tallerel.packhub.update

sealed class UpdateSource {
    object Station : UpdateSource()
    data class External(val url: String) : UpdateSource()
}
