/*
 * Start of the app here, where Robolectric is its host (the stand-in for an Android device): it
 * creates the app through PackHubApplication as the manifest declares it, saves the Station address
 * on the Settings screen as a user does, launches OrderListActivity, lets its calls finish and
 * leaves a PNG of the screen plus the texts shown (target/start/). Run by the README's start
 * command; the Station address comes from -Dstation (the stub's URL), never from the code.
 */
package com.tallerel.packhub.stubs.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.tallerel.packhub.OrderListActivity
import com.tallerel.packhub.PackHubApplication
import com.tallerel.packhub.R
import com.tallerel.packhub.SettingsActivity
import java.io.File
import java.net.URI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val station = URI(System.getProperty("station", "http://localhost:55777"))
        val app = RuntimeEnvironment.getApplication() as PackHubApplication
        // A device keeps its id between starts; Robolectric's storage is new each run.
        app.getSharedPreferences("app_settings", 0).edit()
            .putString("device_id", System.getProperty("device", "packhub-mobile-start")).commit()
        app.container.config.load()

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<EditText>(R.id.urlEditText).setText("${station.scheme}://${station.host}")
        settings.findViewById<EditText>(R.id.portEditText).setText(station.port.toString())
        settings.findViewById<Button>(R.id.saveButton).performClick()
        settle { settings.findViewById<View>(R.id.loadingOverlay).visibility == View.GONE }

        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        settle { list.findViewById<View>(R.id.loadingOverlay).visibility == View.GONE }

        val out = File("target/start").apply { mkdirs() }
        val root = list.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "order-list.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        File(out, "order-list.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        println("Screen: ${out.absolutePath}/order-list.png\n" + texts.joinToString("\n"))
    }

    /** Runs the main looper until [done] holds and the app's calls have answered. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        } while (!done() && System.currentTimeMillis() < end)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun collectTexts(view: View, into: MutableList<String>) {
        // A button's word laid over a hidden button stays visible at no size: not shown.
        if (view.visibility != View.VISIBLE || view.width == 0 || view.height == 0) return
        if (view is TextView && view.text.isNotBlank()) into += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }
}
