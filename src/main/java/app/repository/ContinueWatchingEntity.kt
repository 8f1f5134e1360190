package app.repository

/**
 * Stores one playback's resume state under playbackKey: its video URL, display metadata, optional
 * season and episode details, and the saved position, duration, progress and update time.
 */
data class ContinueWatchingEntity(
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
    val year: String?,
    val positionMs: Long,
    val durationMs: Long,
    val progress: Float,
    val updatedAt: Long,
)
