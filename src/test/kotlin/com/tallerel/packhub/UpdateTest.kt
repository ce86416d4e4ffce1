/*
 * Robolectric tests of the in-app update flow against the Station stub, which StationRule starts
 * with its update offer kept. Each test builds OrderListActivity, waits with alert() for an alert
 * dialog with a given title, and presses its positive button with confirm(). The first test serves
 * a real package built by aapt and follows it through the offer, the unknown-sources prompt and,
 * once installs are allowed, the installer intent. The second test points the offer at a URL the
 * stub cannot serve and expects the browser to be opened with that URL instead.
 */
package com.tallerel.packhub

import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val station = StationRule(offersUpdate = true)
    private val stub get() = station.stub

    private fun alert(activity: OrderListActivity, title: Int): AlertDialog {
        // The latest dialog can still be an earlier alert, so this waits for the matching title
        // rather than for any dialog.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == activity.getString(title) } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun AlertDialog.confirm() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // An always-true condition idles the main looper once, so whatever the click posted runs
        // before the next step.
        waitUntil { true }
    }

    /** A package for this app with a newer version code, as the build tools make one. */
    private fun newerApk(): File {
        val dir = File("target/update-test").apply { mkdirs() }
        File(dir, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.tallerel.packhub"
              android:versionCode="260501" android:versionName="2026.5"><application/></manifest>""",
        )
        val apk = File(dir, "update.apk")
        // This needs aapt on the PATH and framework-res.apk at that fixed path, or the process
        // fails and the assertion below stops the test.
        val aapt = ProcessBuilder(
            "aapt", "package", "-f", "-M", "$dir/AndroidManifest.xml",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path,
        ).inheritIO().start()
        assertEquals(0, aapt.waitFor())
        return apk.absoluteFile
    }

    @Test
    fun `a station update is downloaded, verified and handed to the installer`() {
        // The path is absolute, so the stub uses it as is instead of resolving it against its data
        // folder.
        stub.mobileUpdate!!.apkFile = newerApk().path
        val controller = Robolectric.buildActivity(OrderListActivity::class.java).setup()
        val list = controller.get()
        val offer = alert(list, R.string.update_available_title)
        assertTrue(offer.findViewById<TextView>(R.id.versionText).text.contains("2026.5"))
        offer.confirm()

        alert(list, R.string.update_permission_title).confirm()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(list).nextStartedActivity.action)
        // The package is already downloaded and named by its version code before the permission is
        // granted.
        assertTrue(File(list.cacheDir, "updates/260501.apk").isFile)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // After the permission is granted, pausing and resuming is what this test expects to
        // trigger the installer intent.
        controller.pause().resume()
        val install = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.tallerel.packhub.fileprovider", install.data!!.authority)
    }

    @Test
    fun `a failed download offers the browser`() {
        // The stub answers 404 for a path outside /c/ that no product image uses, so the download
        // fails.
        stub.mobileUpdate!!.url = "${stub.url}/missing.apk"
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        alert(list, R.string.update_available_title).confirm()
        alert(list, R.string.update_error_download_title).confirm()
        val browser = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("${stub.url}/missing.apk", browser.dataString)
    }
}
