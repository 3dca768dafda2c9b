/*
 * Walks a chain of activities. Each one is built from the intent the previous one started,
 * settled, printed and screenshotted together with any dialog it shows. The walk ends when nothing
 * new is started, or after eight screens. The Device runner replaces Robolectric's global config
 * with qualifiers built from system properties, so the whole run shares one device profile.
 */
package com.seltaria.easyrecipes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.pluginapi.config.GlobalConfigProvider
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command (README): the host's part, with Robolectric as the device. Launches SplashScreenActivity as a
 * launcher does, or with what -Daction, -Ddata, -Dextras=key=value,... hand it; -Dlocale and -Dtablet=true pick the
 * device's locale and the sw600dp qualifier. Follows each activity the app starts, prints its texts and saves a
 * screenshot of each shown screen under target/screens.
 */
@RunWith(StartApp.Device::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Qualifiers are joined in the order locale, size, density. For example, `-Dlocale=ru
     * -Dtablet=true` gives `ru-w800dp-h1280dp-xhdpi`, and no locale gives `w411dp-h860dp-xhdpi`.
     */
    class Device(test: Class<*>) : RobolectricTestRunner(test, defaultInjector().bind(GlobalConfigProvider::class.java, GlobalConfigProvider {
        val tablet = System.getProperty("tablet") == "true"
        val qualifiers = listOfNotNull(System.getProperty("locale"), if (tablet) "w800dp-h1280dp" else "w411dp-h860dp", "xhdpi")
        Config.Builder().setQualifiers(qualifiers.joinToString("-")).build()
    }).build())

    /**
     * Cleared when the test class is instantiated, so each run keeps only its own screenshots.
     */
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }

    @Test
    fun start() {
        println("device: ${RuntimeEnvironment.getQualifiers()}")
        freshServerDatabase()
        val launch = Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity::class.java)
            .setAction(System.getProperty("action") ?: Intent.ACTION_MAIN)
        // Only a MAIN launch gets the launcher category, as a launcher tap would send it.
        if (launch.action == Intent.ACTION_MAIN) launch.addCategory(Intent.CATEGORY_LAUNCHER)
        System.getProperty("data")?.let { launch.data = Uri.parse(it) }
        // Each comma-separated `key=value` becomes a string extra. A pair without `=` uses the
        // whole text as both key and value.
        System.getProperty("extras")?.split(",")?.forEach { launch.putExtra(it.substringBefore("="), it.substringAfter("=")) }
        var next: Intent? = launch
        var count = 0
        // The cap of eight screens ends a chain of activities that keep starting one another.
        while (next != null && count < 8) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, next).setup().get()
            settle(activity)
            shot(activity.window.decorView, "${++count}-${type.simpleName}", "${type.simpleName}: ${activity.title}")
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { shot(it.window!!.decorView, "$count-dialog", "dialog") }
            // Consumes the started intent, which becomes the next screen to build.
            next = shadowOf(activity).nextStartedActivity
            println("started: ${next?.component?.shortClassName ?: next?.action ?: "nothing"}")
        }
    }

    /** Runs the main thread until the activity starts another one or finishes (background work included), then 3 s on. */
    private fun settle(activity: Activity) {
        val main = shadowOf(Looper.getMainLooper())
        repeat(300) {
            main.idle()
            if (activity.isFinishing || shadowOf(activity).peekNextStartedActivity() != null) return
            Thread.sleep(50)
            // About once per second of real time, the looper clock also moves 1 s ahead so that
            // delayed posts can fire.
            if (it % 20 == 19) main.idleFor(Duration.ofSeconds(1))
        }
    }

    private fun shot(root: View, name: String, heading: String) {
        println("== $heading")
        root.texts().filter { it.isNotBlank() }.forEach { println("   $it") }
        // A root that was never laid out has width 0 and can't be drawn, so only its texts are
        // printed.
        if (root.width == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Real pixels are drawn only because the class runs in NATIVE graphics mode.
        root.draw(Canvas(bitmap))
        File(screens, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
