/*
 * Plain holder for AI insight on a piece of content; every field is nullable, including the
 * highlights list.
 */
package com.miritro.app.models

data class AiContentInsightData(
    val provider: String?,
    val model: String?,
    val title: String?,
    val summary: String?,
    val highlights: List<String>?,
    val sentiment: String?,
    val cached: Boolean?
)
