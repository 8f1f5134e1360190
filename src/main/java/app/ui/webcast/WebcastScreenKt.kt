package app.ui.webcast

import android.view.View
import android.view.Window
import j1.s0_2
import j1.y2_2
import w2.b_2
import w2.s_2

object WebcastScreenKt {
    internal class NoOpDisposable : s0_2 {
        override fun dispose() {}
    }

    internal class KeepScreenOnRestore(private val view: View) : s0_2 {
        /**
         * This clears the flag instead of restoring an earlier value, so it also ends any
         * keep-screen-on set elsewhere on this view.
         */
        override fun dispose() {
            view.keepScreenOn = false
        }
    }

    internal class BrightnessRestore(
        private val window: Window,
        private val brightness: Float,
    ) : s0_2 {
        override fun dispose() {
            val attrs = window.attributes
            // 0.01 is restored as -1, handing brightness back to the system
            attrs.screenBrightness = if (brightness == 0.01f) -1f else brightness
            window.attributes = attrs
        }
    }

    // Stamps the time of every pointer event, observed in the Initial pass.
    internal suspend fun b_2.trackTouches(lastInteraction: y2_2) {
        // Never returns on its own; it ends only when the calling coroutine is cancelled.
        while (true) {
            B1(s_2.Initial)
            setLastInteractionTime(lastInteraction, System.currentTimeMillis())
        }
    }
}
