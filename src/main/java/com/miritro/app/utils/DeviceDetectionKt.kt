@file:JvmName("DeviceDetectionKt")

package com.miritro.app.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/** Returns true when the smallest screen dimension is >= 600dp (tablet). */
@Composable
fun isTabletDevice(): Boolean {
    val config = LocalConfiguration.current
    // Smallest width ignores rotation: a 700x400dp landscape phone gives 400, so not tablet.
    return config.smallestScreenWidthDp >= 600
}
