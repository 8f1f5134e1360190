/*
 * A named content source with its URL and optional id and category.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * The logo is read from the logo, logo_url or logoUrl key.
 */
data class ContentSource(
    val id: Int? = null,
    val name: String,
    @SerializedName(value = "logo", alternate = ["logo_url", "logoUrl"])
    val logo: String? = null,
    val url: String,
    val category: String? = null
)
