/*
 * Genre entry bundling nested ShowcaseCounts and poster strings; genreIds is kept as one String,
 * not a list.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ShowcaseGenre(
    val key: String? = null,
    val name: String? = null,
    @SerializedName("genreIds") val genreIds: String? = null,
    val counts: ShowcaseCounts? = null,
    val posters: List<String>? = null,
)
