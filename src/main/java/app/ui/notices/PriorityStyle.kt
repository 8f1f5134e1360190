/*
 * Bundles accent, banner and glow colors with a border alpha and a text label.
 */
package app.ui.notices

import androidx.compose.ui.graphics.Color

data class PriorityStyle(val accent: Color, val bannerBg: Color, val borderAlpha: Float, val glow: Color, val label: String)
