/*
 * Builds resume keys: "s_" plus owner, season and episode for episodes, "m_" plus owner for
 * movies, e.g. " abc ", 1, 2 gives "s_abc_1_2"; a null or blank owner makes resolveKey return the
 * URL.
 */
package playback

object PlaybackKeys {
    fun seriesKey(streamKey: String?, season: Int, episode: Int): String? {
        val owner = streamKey?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return "s_${owner}_${season}_$episode"
    }

    fun movieKey(streamKey: String?): String? {
        val owner = streamKey?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return "m_$owner"
    }

    fun resolveKey(streamKey: String?, episode: PlayerEpisodeItem?, url: String): String {
        val series = if (episode != null) {
            seriesKey(streamKey, episode.seasonNumber, episode.episodeNumber)
        } else {
            movieKey(streamKey)
        }
        return series ?: url
    }
}
