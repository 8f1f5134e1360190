/*
 * Holds one explore entry flattened from a movie or a series, so lists can render both kinds
 * alike.
 */
package app.catalog

import com.miritro.app.models.Freshness

/**
 * ExploreMappers gives key an "m:" or "s:" prefix, so a movie and a series that share an id stay
 * distinct.
 */
data class ExploreItem(
    val key: String,
    val navType: String,
    val navId: String,
    val title: String,
    val poster: String?,
    val label: String,
    val year: String?,
    val freshness: Freshness?,
    val ageRating: String? = null,
    val voteAverage: Double? = null,
    val runtimeMinutes: Int? = null,
    val genres: String? = null,
    val views: Int? = null,
    val isCam: Boolean = false,
    val overview: String? = null,
)
