/*
 * Runs the app as a program rather than a check: there is no assertion, only a screenshot at the
 * end. The loop moves real time and the main looper on together in 100 ms steps, so coroutine
 * delays and looper frames stay in step. Each step draws into a bitmap, which makes Compose
 * measure and lay out. A final draw goes into a new bitmap that is written as a PNG file.
 */
package com.miritro.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start here: starts the stand-ins (stubs/), launches MainActivity in Robolectric, lets it run for
 * `-Dstart.seconds` (default 5) and draws the screen it shows into `-Dstart.screenshot`
 * (default target/screenshot.png). Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        stubs.StubServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Parsed as a whole number of seconds; a non-numeric value throws NumberFormatException.
        // The default of 5 gives 50 steps.
        val seconds = System.getProperty("start.seconds", "5").toLong()
        val view = activity.window.decorView
        var frame: Bitmap? = null
        // Coroutine delays run on real time, frames on the looper's: both move on together. Nothing draws a
        // Robolectric window, and Compose measures and lays out at a draw: the loop draws each frame as a display would.
        repeat((seconds * 10).toInt()) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Created once the decor view has a width, since createBitmap refuses a zero size;
            // later steps reuse it.
            if (frame == null && view.width > 0) frame = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            frame?.let { view.draw(Canvas(it)) }
        }
        // Throws if the view was never laid out, because a zero width or height is refused here
        // too.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(System.getProperty("start.screenshot", "target/screenshot.png")).absoluteFile
        // Lets a default path work when its directory does not exist yet.
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the screen shown: $file")
    }
}
