/*
 * Holds one saved playback entry, with its position and progress, and turns it into a
 * PlayerSession so playback can resume. Getters derive the artwork, subtitle text and media type
 * from the optional fields. toPlaybackItem reuses those getters, and it builds a one-episode list
 * only when both the season and episode numbers are set.
 */
package playback

data class ContinueWatchingItem(
    val playbackKey: String,
    val videoUrl: String,
    val contentId: String?,
    val contentType: String?,
    val title: String,
    val subtitle: String?,
    val overview: String?,
    val posterUrl: String?,
    val backdropUrl: String?,
    val stillUrl: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val episodeTitle: String?,
    val audioType: String?,
    val year: String? = null,
    val positionMs: Long,
    val durationMs: Long,
    val progress: Float,
    val updatedAt: Long = System.currentTimeMillis(),
    val hasNewEpisode: Boolean = false
) {
    /**
     * Prefers the episode still, then the backdrop, then the poster, and is null only when all
     * three are null.
     */
    val artwork: String?
        get() = stillUrl ?: backdropUrl ?: posterUrl

    val subtitleText: String
        get() = when {
            !subtitle.isNullOrBlank() -> subtitle
            // A blank subtitle falls through to here, so season 2, episode 5 gives "T2:E5".
            seasonNumber != null && episodeNumber != null -> "T$seasonNumber:E$episodeNumber"
            else -> "Continue de onde parou"
        }

    /**
     * Matching ignores case, so "TV" maps to "series", while null or any unlisted type becomes
     * "movie".
     */
    val mediaType: String
        get() = when (contentType?.lowercase()) {
            "series", "tv", "dorama", "anime", "novela", "serie" -> "series"
            else -> "movie"
        }

    fun toPlaybackItem(): PlayerSession {
        // A blank or null episode title falls back to "Episodio".
        val episodes = if (seasonNumber != null && episodeNumber != null) {
            listOf(
                PlayerEpisodeItem(
                    url = videoUrl,
                    title = episodeTitle?.takeIf { it.isNotBlank() } ?: "Episodio",
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    audioType = audioType,
                    overview = overview,
                    stillUrl = stillUrl
                )
            )
        } else {
            emptyList()
        }

        // currentEpisodeIndex is 0 for the single episode entry and -1 when the list is empty.
        return PlayerSession(
            videoUrl = videoUrl,
            title = title,
            subtitle = subtitleText,
            tmdbId = contentId,
            contentType = mediaType,
            overview = overview,
            backdropUrl = backdropUrl,
            posterUrl = posterUrl,
            year = year,
            episodes = episodes,
            currentEpisodeIndex = if (episodes.isNotEmpty()) 0 else -1
        )
    }
}
