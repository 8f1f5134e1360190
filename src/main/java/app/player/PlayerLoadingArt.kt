/*
 * Plain value holder pairing a title with optional logo and backdrop URLs.
 */
package app.player

data class PlayerLoadingArt(
    val title: String,
    val logoUrl: String?,
    val backdropUrl: String?,
)
