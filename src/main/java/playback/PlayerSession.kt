package playback

/**
 * Dados de sessão passados entre telas de player.
 */
data class PlayerSession(
    val videoUrl: String,
    val title: String,
    val subtitle: String? = null,
    val tmdbId: String? = null,
    val imdbId: String? = null,
    val contentType: String? = null,
    val overview: String? = null,
    val backdropUrl: String? = null,
    val posterUrl: String? = null,
    val logoUrl: String? = null,
    val year: String? = null,
    val episodes: List<PlayerEpisodeItem> = emptyList(),
    val currentEpisodeIndex: Int = -1,
)
