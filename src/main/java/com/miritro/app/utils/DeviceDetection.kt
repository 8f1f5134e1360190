package com.miritro.app.utils

import android.content.Context

/**
 * Needs only a Context, not composition, so non-UI code can call it too.
 */
object DeviceDetection {
    /** Returns true when running on Android TV (leanback feature flag). */
    fun isTv(context: Context): Boolean =
        context.packageManager.hasSystemFeature("android.software.leanback")
}
