package com.miritro.app.ui.screens.details

/** The provider groups of one title, in display order. */
data class SourceGroups(val groups: List<ProviderGroup>)
