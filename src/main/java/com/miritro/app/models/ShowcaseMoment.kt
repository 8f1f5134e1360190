/*
 * Showcase moment with label, sub text and a list of color strings; genreIds stays a single
 * String.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ShowcaseMoment(
    val key: String? = null,
    val label: String? = null,
    val sub: String? = null,
    val colors: List<String>? = null,
    @SerializedName("genreIds") val genreIds: String? = null,
)
