/*
 * On disposal, returns the activity and window to their normal non-player state. That means
 * portrait orientation, no keep-screen-on or fullscreen flags, decor fitting the system windows
 * and visible system bars. It also restores the saved display cutout mode and the system default
 * brightness.
 */
package com.miritro.app.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import kotlin.jvm.internal.Ref

class WindowRestoreEffect(
    private val activity: Activity?,
    private val window: Window?,
    private val insetsController: WindowInsetsControllerCompat?,
    private val origCutoutMode: Ref.ObjectRef<Any?>,
) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window?.let { WindowCompat.setDecorFitsSystemWindows(it, true) }
        insetsController?.show(WindowInsetsCompat.Type.systemBars())
        // The cutout mode is restored only on API 28 and up, where layoutInDisplayCutoutMode
        // exists, and only if a mode was saved. The saved value is held as Any? and converted
        // through Number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null && origCutoutMode.element != null) {
            val attrs = window.attributes
            attrs.layoutInDisplayCutoutMode = (origCutoutMode.element as Number).toInt()
            window.attributes = attrs
        }
        val attrs2 = window?.attributes
        // A screenBrightness of -1 drops the per-window override so the system brightness applies,
        // and the attributes are reassigned for the change to take effect.
        attrs2?.screenBrightness = -1f
        window?.attributes = attrs2
    }
}
