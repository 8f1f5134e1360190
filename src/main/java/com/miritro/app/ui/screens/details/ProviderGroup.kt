/*
 * Holds a titled group of ProviderItem entries for the details screen.
 */
package com.miritro.app.ui.screens.details

data class ProviderGroup(
    val title: String,
    val items: List<ProviderItem>
)
