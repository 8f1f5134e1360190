package app.repository

/**
 * Records that one season and episode of some content was watched, and when.
 */
data class EpisodeWatchEntity(
    val watchKey: String,
    val contentId: String,
    val contentType: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val watchedAt: Long,
)
