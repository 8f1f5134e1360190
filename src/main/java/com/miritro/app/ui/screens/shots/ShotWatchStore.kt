/*
 * Persists shot viewing history in one private SharedPreferences file: a set of viewed ids, two
 * comma-separated newest-first id lists (recent views capped at 500, feed-seen at 1000), and one
 * key per series holding the last viewed shot id. markViewed and markFeedSeen write these;
 * loadResumeState merges them into a ShotSelector.History, and getRecentShots orders series by the
 * recent list. Ids are stored as strings, and entries that do not parse as Long are skipped on
 * read.
 */
package com.miritro.app.ui.screens.shots

import android.content.Context
import android.content.SharedPreferences
import com.miritro.app.models.Shot

object ShotWatchStore {
    private const val PREFS = "miritro_shots_watch_store"
    private const val KEY_VIEWED = "viewed_ids"
    private const val KEY_RECENT = "recent_ids"
    private const val KEY_FEED_SEEN = "feed_seen_ids"
    private const val KEY_LAST_SERIES_PREFIX = "last_series_"

    /**
     * The application context is used so each call opens the same file regardless of the caller's
     * context.
     */
    private fun preferences(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun loadResumeState(context: Context): ShotSelector.History {
        val prefs = preferences(context)
        val viewed = prefs.getStringSet(KEY_VIEWED, emptySet()).orEmpty()
            .mapNotNull { it.toLongOrNull() }

        val rawRecent = prefs.getString(KEY_RECENT, "").orEmpty()
        // An empty stored value splits into a single empty string, which toLongOrNull drops,
        // giving an empty list.
        val recentShots = rawRecent.split(',')
            .mapNotNull { it.toLongOrNull() }

        val rawSeen = prefs.getString(KEY_FEED_SEEN, "").orEmpty()
        val feedSeenShots = rawSeen.split(',').mapNotNull { it.toLongOrNull() }

        val recentRank = HashMap<Long, Int>(recentShots.size + feedSeenShots.size)
        var rank = 0
        val max = maxOf(recentShots.size, feedSeenShots.size)
        // Ranks interleave both lists, feed-seen first at each position; with feed-seen [5,7] and
        // recent [7,9], ids get 5→0, 7→1, 9→2, since a repeated id keeps its first rank and does
        // not consume a number.
        for (i in 0 until max) {
            feedSeenShots.getOrNull(i)?.let { id ->
                if (recentRank.putIfAbsent(id, rank) == null) rank++
            }
            recentShots.getOrNull(i)?.let { id ->
                if (recentRank.putIfAbsent(id, rank) == null) rank++
            }
        }

        // Started series come from key names alone; a suffix that is not a number is dropped.
        val resumedSeries = prefs.all.keys
            .asSequence()
            .filter { it.startsWith(KEY_LAST_SERIES_PREFIX) }
            .mapNotNull { it.removePrefix(KEY_LAST_SERIES_PREFIX).toLongOrNull() }
            .toSet()

        return ShotSelector.History(
            seenIds = viewed.toHashSet().apply { addAll(feedSeenShots) },
            seenRank = recentRank,
            startedSeries = resumedSeries
        )
    }

    fun isViewed(context: Context, shotId: Long): Boolean {
        val viewed = preferences(context).getStringSet(KEY_VIEWED, emptySet()).orEmpty()
        return viewed.contains(shotId.toString())
    }

    fun getLastSeriesId(context: Context, seriesId: Long): Long? {
        return preferences(context).getString(KEY_LAST_SERIES_PREFIX + seriesId, null)?.toLongOrNull()
    }

    fun markFeedSeen(context: Context, shotId: Long) {
        val prefs = preferences(context)
        val id = shotId.toString()
        val raw = prefs.getString(KEY_FEED_SEEN, "").orEmpty()
        // An id already at the head needs no write; an id found further down is moved to the front
        // below.
        if (raw == id || raw.startsWith("$id,")) return

        val updated = listOf(id) +
            raw.split(',')
                .filter { it.isNotBlank() && it != id }
        // Keeping the first 1000 entries drops the oldest ones.
        val updatedRaw = updated
            .take(1000)
            .joinToString(",")

        prefs.edit().putString(KEY_FEED_SEEN, updatedRaw).apply()
    }

    fun markViewed(context: Context, shot: Shot) {
        val prefs = preferences(context)
        val id = shot.id.toString()
        // Works on a copy, since the set returned by getStringSet should not be modified in place.
        val viewedSet = prefs.getStringSet(KEY_VIEWED, emptySet()).orEmpty().toMutableSet()
        viewedSet.add(id)

        val currentRecent = prefs.getString(KEY_RECENT, "").orEmpty()
        val recentList = currentRecent.split(',')
            .filter { it.isNotBlank() && it != id }
            .toMutableList()

        // The id moves to the front, so a repeat view refreshes its position instead of
        // duplicating it.
        recentList.add(0, id)
        val updatedRecent = recentList.take(500).joinToString(",")

        // One editor writes the viewed set, recent list and series key together; the series key is
        // written only when the shot has a series id.
        prefs.edit()
            .putStringSet(KEY_VIEWED, viewedSet)
            .putString(KEY_RECENT, updatedRecent)
            .also { editor ->
                shot.seriesId?.let { editor.putString(KEY_LAST_SERIES_PREFIX + it, id) }
            }
            .apply()
    }

    /**
     * Séries com episódio já assistido, pela ordem de visualização mais recente.
     */
    fun getRecentShots(context: Context): List<Pair<Long, Long>> {
        // Returns pairs of series id and last viewed shot id.
        val prefs = preferences(context)
        val rawRecent = prefs.getString(KEY_RECENT, "").orEmpty()
        val recentRank = HashMap<Long, Int>()
        rawRecent.split(',')
            .mapNotNull { it.toLongOrNull() }
            .forEachIndexed { idx, id -> recentRank.putIfAbsent(id, idx) }

        return prefs.all.entries
            .asSequence()
            .filter { it.key.startsWith(KEY_LAST_SERIES_PREFIX) }
            .mapNotNull { entry ->
                val seriesId = entry.key.removePrefix(KEY_LAST_SERIES_PREFIX).toLongOrNull()
                // Entries whose value is not a numeric string are skipped.
                val lastShotId = (entry.value as? String)?.toLongOrNull() ?: return@mapNotNull null
                if (seriesId != null) seriesId to lastShotId else null
            }
            .sortedWith(compareBy { recentRank[it.second] ?: Int.MAX_VALUE })
            .toList()
    }

    fun getViewedIds(context: Context): Set<Long> {
        return preferences(context).getStringSet(KEY_VIEWED, emptySet()).orEmpty().mapNotNull { it.toLongOrNull() }.toSet()
    }}
