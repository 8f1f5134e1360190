/*
 * Pairs an optional image with one text line for a sheet.
 */
package com.miritro.app.ui.screens.details

internal data class SheetContext(
    val imageUrl: String?,
    val line: String,
)
