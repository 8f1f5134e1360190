/*
 * Wires the palette into Material 3 and the Android window. MiritroTheme reads the all-black flag
 * and rebuilds the color scheme only when the flag changes. After each composition it colors the
 * navigation bar and window background, while RouteSystemBars sets the status bar color. Both
 * window steps run in SideEffect and are skipped in edit mode.
 */
package app.theme

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun MiritroTheme(content: @Composable () -> Unit) {
    val isAllBlack = AllBlackState.isAllBlack()
    // The key is the flag, so the scheme is rebuilt after setAllBlack rather than on every
    // recomposition. buildColorScheme reads the flag itself, so the two must agree.
    val colors = remember(isAllBlack) { buildColorScheme() }
    val view = LocalView.current
    if (!view.isInEditMode) {
        SideEffect { styleNavigationBar(view) }
    }
    MaterialTheme(
        colorScheme = colors,
        typography = TextStyles.getTextStyles(),
        content = content
    )
}

private fun styleNavigationBar(view: View) {
    // The view's context must be an Activity, because the cast throws otherwise.
    val window = (view.context as Activity).window
    window.navigationBarColor = MiritroPalette.themeOutline().toArgb()
    window.setBackgroundDrawable(ColorDrawable(MiritroPalette.themeBackground().toArgb()))
    WindowCompat.getInsetsController(window, view).apply {
        isAppearanceLightStatusBars = false
        isAppearanceLightNavigationBars = false
    }
}

@Composable
fun RouteSystemBars(requestedColor: Color) {
    val view = LocalView.current
    // When the selected index is above 0, the theme background replaces the requested color.
    val themeBg = if (SelectedIndexHolder.getSelectedIndex() > 0) {
        MiritroPalette.themeBackground()
    } else {
        requestedColor
    }

    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = themeBg.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }
}

private fun buildColorScheme(): ColorScheme {
    val background = MiritroPalette.backgroundColor()
    val surface = MiritroPalette.cardColor()
    val card = MiritroPalette.themeCard()
    val themeBackground = MiritroPalette.themeBackground()
    val themeSurface = MiritroPalette.themeSurface()

    // Built on lightColorScheme, so roles not listed here keep its defaults; every on-color uses
    // contentColorValue.
    val base = lightColorScheme(
        primary = background,
        onPrimary = MiritroPalette.contentColorValue(),
        secondary = surface,
        onSecondary = MiritroPalette.contentColorValue(),
        tertiary = card,
        background = themeBackground,
        onBackground = MiritroPalette.contentColorValue(),
        surface = themeSurface,
        onSurface = MiritroPalette.contentColorValue()
    )

    // Outside all-black mode, the surface-container roles keep those defaults.
    if (!AllBlackState.isAllBlack()) return base

    val containerColor = MiritroPalette.secondaryColor()
    val containerLowColor = MiritroPalette.themeSurface()
    val containerHighColor = MiritroPalette.secondaryColor()
    val containerHighestColor = MiritroPalette.secondaryColor()
    val containerLowestColor = MiritroPalette.themeBackground()

    // In all-black mode, the container roles and surfaceVariant map onto the all-black surface,
    // card and background colors.
    return base.copy(
        surfaceContainer = containerColor,
        surfaceContainerLow = containerLowColor,
        surfaceContainerHigh = containerHighColor,
        surfaceContainerHighest = containerHighestColor,
        surfaceContainerLowest = containerLowestColor,
        surfaceVariant = MiritroPalette.secondaryColor()
    )
}
