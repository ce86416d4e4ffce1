/*
 * Locates the updates folder under a cache directory and deletes the files directly inside it; a
 * missing folder is skipped.
 */
package com.tallerel.packhub.update

import java.io.File

internal fun updatesCacheDir(cacheDir: File): File = File(cacheDir, "updates")

internal fun clearUpdatesCache(cacheDir: File) {
    updatesCacheDir(cacheDir).listFiles()?.forEach { it.delete() }
}
