/*
 * Spotlight entry with headline, backdrop string and count; every field is nullable and defaults
 * to null when not given.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ShowcaseSpotlight(
    val key: String? = null,
    val name: String? = null,
    val headline: String? = null,
    val backdrop: String? = null,
    val count: Int? = null,
    @SerializedName("genreIds") val genreIds: String? = null,
)
