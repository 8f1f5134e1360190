/*
 * Holds a provider entry; its id, logo and link may each be null.
 */
package com.miritro.app.ui.screens.details

data class ProviderItem(
    val id: Int?,
    val name: String,
    val logoUrl: String?,
    val url: String?
)
