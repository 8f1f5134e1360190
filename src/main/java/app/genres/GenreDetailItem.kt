/*
 * One entry in a genre's detail list, with its navigation target and optional display metadata.
 */
package app.genres

import com.miritro.app.models.Freshness

data class GenreDetailItem(
    val key: String,
    val navType: String,
    val navId: String,
    val title: String,
    val poster: String?,
    val label: String,
    val year: String?,
    val freshness: Freshness?,
    val ageRating: String?,
    val rating: String?
)
