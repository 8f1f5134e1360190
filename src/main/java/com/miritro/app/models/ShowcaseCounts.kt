/*
 * Movie, series and total counts, each nullable and null when not given.
 */
package com.miritro.app.models

data class ShowcaseCounts(
    val movies: Int? = null,
    val series: Int? = null,
    val total: Int? = null
)
