/*
 * Trailer link and title, with YouTube as the default source.
 */
package com.miritro.app.ui.screens.details

internal data class TrailerPanelState(
    val url: String?,
    val title: String?,
    val source: String = "YouTube",
    val ambientUrl: String? = null,
)
