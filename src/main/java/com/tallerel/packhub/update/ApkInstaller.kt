/*
 * Checks a downloaded APK and builds the intents needed to install it. verify parses the archive
 * and accepts it only when it has this app's package name and a higher version code than the
 * running build. canRequestInstallPackages reports whether installs may be requested, and
 * buildUnknownSourcesSettingsIntent opens the screen that grants that permission.
 * buildInstallIntent hands the file to the system installer through a content URI.
 */
package com.tallerel.packhub.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.tallerel.packhub.BuildConfig
import java.io.File

object ApkInstaller {

    private const val CURRENT_VERSION_CODE = BuildConfig.VERSION_CODE.toLong()

    sealed class VerificationResult {
        object Valid : VerificationResult()
        object InvalidPackage : VerificationResult()
        object NotNewerVersion : VerificationResult()
    }

    /**
     * Example: with a running version code of 42, a downloaded 42 gives NotNewerVersion and 43
     * gives Valid; an unparseable archive gives InvalidPackage.
     */
    fun verify(activity: Activity, apkFile: File): VerificationResult {
        @Suppress("DEPRECATION")
        val info = activity.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
            ?: return VerificationResult.InvalidPackage

        if (info.packageName != "com.tallerel.packhub") return VerificationResult.InvalidPackage

        // longVersionCode exists from API 28; older devices widen the int versionCode so both
        // compare as Long.
        val downloadedVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toLong()
        }
        if (downloadedVersionCode <= CURRENT_VERSION_CODE) return VerificationResult.NotNewerVersion

        return VerificationResult.Valid
    }

    fun canRequestInstallPackages(activity: Activity): Boolean {
        // Before API 26 there is no per-app install permission, so true is returned without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            activity.packageManager.canRequestPackageInstalls()
    }

    fun buildUnknownSourcesSettingsIntent(activity: Activity): Intent {
        return Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${activity.packageName}")
        )
    }

    fun buildInstallIntent(activity: Activity, apkFile: File): Intent {
        // The file must lie under a path configured for this authority, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            activity,
            "com.tallerel.packhub.fileprovider",
            apkFile
        )
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Lets the installer read the URI; assigning flags replaces any already set.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
    }
}
