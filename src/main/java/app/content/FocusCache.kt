package app.content

/**
 * Caché en memoria de una sola entrada: recuerda la temporada/episodio (season/episode)
 * asociados a un id.
 *
 * Importante: NO persiste en disco; se pierde en cold start.
 */
object FocusCache {
    data class Focus(val season: Int, val episode: Int)

    @Volatile
    private var entry: Pair<String, Focus>? = null

    fun clear(tmdbId: String?) {
        val id = tmdbId?.trim().orEmpty()
        if (entry?.first == id) {
            entry = null
        }
    }

    fun get(tmdbId: String?): Focus? {
        // Trimmed ids compare equal; null never matches because blank ids are never stored.
        val id = tmdbId?.trim().orEmpty()
        val current = entry ?: return null
        if (current.first == id) return current.second
        return null
    }

    fun put(tmdbId: String?, season: Int?, episode: Int?) {
        val id = tmdbId?.trim().orEmpty()
        // Incomplete input or a blank id empties the cache rather than keeping a stale entry.
        if (id.isBlank() || season == null || episode == null) {
            entry = null
            return
        }
        entry = id to Focus(season, episode)
    }
}
