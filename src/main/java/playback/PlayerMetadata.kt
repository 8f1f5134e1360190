/*
 * Resolved display text and image URLs for the current playback item.
 */
package playback

data class PlayerMetadata(
    val title: String,
    val subtitle: String,
    val overview: String?,
    val backdropUrl: String?,
    val posterUrl: String?,
    val logoUrl: String?,
    val detailLine: String?
)
