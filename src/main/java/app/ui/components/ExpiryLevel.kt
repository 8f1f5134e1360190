package app.ui.components

import k2.u1_2
import p2.d_2

/**
 * Visible only in this file; pairs an accent and icon with two texts.
 */
private data class ExpiryLevel(
    val accent: u1_2,
    val icon: d_2,
    val title: String,
    val subtitle: String,
)
