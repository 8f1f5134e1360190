/*
 * Holds one Series plus Season and related Series lists, both empty by default.
 */
package com.miritro.app.data.repository

import com.miritro.app.models.Season
import com.miritro.app.models.Series

data class SeriesDetailCache(
    val series: Series,
    val seasons: List<Season> = emptyList(),
    val relatedSeries: List<Series> = emptyList(),
)
