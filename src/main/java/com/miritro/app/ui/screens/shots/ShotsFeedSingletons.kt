/*
 * Holds fixed composable content for the shots feed in object properties, so every caller reuses
 * the same lambda instance instead of building a new one on each composition.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import theme.surfaceColor

internal object ShotsFeedSingletons {

    /**
     * Label for the all-items filter chip; it reads no state or parameters.
     */
    val allFilterChipLambda: @Composable () -> Unit = {
        Text("Todos", fontSize = 13.sp)
    }

    /**
     * The AnimatedVisibilityScope receiver lets this be passed directly as AnimatedVisibility
     * content; it draws a 96dp decorative icon with no content description, tinted with the theme
     * surface color.
     */
    val animatedVisibilityLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Icon(
            IconCatalog.feedOverlayIcon(),
            contentDescription = null,
            modifier = Modifier.size(96.dp),
            tint = surfaceColor()
        )
    }
}
