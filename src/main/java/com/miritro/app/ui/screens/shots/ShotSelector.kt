/*
 * Builds a shuffled viewing order from a pool of shots. It drops recently shown shots, keeps one
 * episode per series, and splits the rest into unseen and seen groups. Each group is ordered by a
 * weighted random score, unseen first. It then diversifies the order so series and categories
 * don't repeat too closely. The Random passed in is the only source of randomness, so a seeded
 * Random gives a repeatable order.
 */
package com.miritro.app.ui.screens.shots

import com.miritro.app.models.Shot
import kotlin.math.ln
import kotlin.random.Random

object ShotSelector {

    /**
     * seenRank orders seen shots: a higher rank is placed earlier, and a seen shot with no rank
     * sorts as if above every ranked one.
     */
    data class History(
        val seenIds: Set<Long> = emptySet(),
        val seenRank: Map<Long, Int> = emptyMap(),
        val startedSeries: Set<Long> = emptySet(),
    ) {
        companion object {
            val EMPTY = History()
        }
    }

    fun select(
        pool: List<Shot>,
        history: History,
        random: Random,
        preferredId: Long? = null,
        recentlyShown: List<Shot> = emptyList(),
    ): List<Shot> {
        val recentIds = recentlyShown.mapTo(HashSet()) { it.id }
        // The preferred shot survives this filter even if it was just shown.
        val base = pool.filter { it.id !in recentIds || it.id == preferredId }

        val picks = pickOnePerSeries(base, history, preferredId)
        if (picks.isEmpty()) return emptyList()

        val preferred = preferredId?.let { id -> picks.firstOrNull { it.id == id } }
        val others = picks.filter { it.id != preferred?.id }
        // A first episode of a series the user has started counts as seen even if its own id is
        // not in seenIds.
        val (seen, unseen) = others.partition { shot -> shot.isSeenOrStartedSeries(history) }
        val ranked = weightByViews(unseen, random) + weightByRank(seen, history, random)
        // the preferred shot always leads and is not reordered
        val head = listOfNotNull(preferred)
        // Recent shots plus the preferred head seed the diversity window, so the next pick avoids
        // their series and categories.
        return head + diversify(ranked, recentlyShown + head, 8)
    }

    private fun Shot.isSeenOrStartedSeries(history: History): Boolean =
        id in history.seenIds || (seriesId != null && seriesId in history.startedSeries && (episodeNumber ?: 1) <= 1)

    private fun pickOnePerSeries(
        pool: List<Shot>,
        history: History,
        preferredId: Long?,
    ): List<Shot> {
        val unique = pool.distinctBy { it.id }
        // standalone shots (not in a series) always get kept
        val result = unique.filterTo(ArrayList<Shot>(unique.size)) { it.seriesId == null }
        unique.filter { it.seriesId != null }
            .groupBy { it.seriesId }
            .forEach { (_, group) ->
                val preferredEpisode = preferredId?.let { pid -> group.firstOrNull { it.id == pid } }

                // Picks the preferred episode, else the lowest-numbered unseen one (null numbers
                // last, ties by id), else the highest episode once all are seen.
                val pick = preferredEpisode
                    ?: group
                        .filter { it.id !in history.seenIds }
                        .minWithOrNull(
                            compareBy(
                                { it.episodeNumber ?: Int.MAX_VALUE },
                                { it.id },
                            ),
                        )
                    ?: group.maxWith(
                        compareBy(
                            { it.episodeNumber ?: Int.MAX_VALUE },
                            { it.id },
                        ),
                    )
                result += pick
            }
        return result
    }

    private fun weightByRank(
        shots: List<Shot>,
        history: History,
        random: Random,
    ): List<Shot> {
        if (shots.size < 2) return shots
        // Shots without a rank get one above the current maximum, e.g. ranks {2,5} give them 6.
        val maxRank = (history.seenRank.values.maxOrNull() ?: 0) + 1
        return shots
            .map { shot ->
                val rank = history.seenRank[shot.id] ?: maxRank
                // The jitter spans 0 to 3, so ranks 2 and 4 can swap (2+2.9 beats 4+0.5), but
                // ranks 0 and 4 cannot.
                val score = rank + random.nextDouble() * 3.0
                shot to score
            }.sortedByDescending { it.second }
            .map { it.first }
    }

    private fun weightByViews(
        shots: List<Shot>,
        random: Random,
    ): List<Shot> {
        if (shots.size < 2) return shots
        val maxViews = shots.maxOf { it.viewsCount.coerceAtLeast(0L) }
        val maxScore = maxOf(1.0, ln((maxViews + 1).toDouble()))
        // Lower ids get a lower rank and so a larger unseenBoost.
        val totalRank = shots.map { it.id }.sorted().mapIndexed { index, id -> id to index }.toMap()
        val rankDivisor = maxOf(1, shots.size - 1).toDouble()
        return shots
            .map { shot ->
                val rank = totalRank[shot.id] ?: 0
                val viewsScore = ln(shot.viewsCount.coerceAtLeast(0L).toDouble() + 1.0) / maxScore
                val unseenBoost = 1.0 - (rank / rankDivisor)
                // Weight lies in 0.4 to 1.0.
                val weight = 0.4 + (viewsScore * 0.35) + (unseenBoost * unseenBoost * 0.25)
                val randomValue = random.nextDouble().coerceIn(1e-12, 1.0)
                // ln(u) is at most 0, so dividing by a larger weight keeps the score nearer 0.
                // Descending order then favours heavy shots, e.g. u=0.5 gives -0.69 at weight 1.0
                // but -1.73 at weight 0.4.
                val score = ln(randomValue) / weight
                shot to score
            }.sortedByDescending { it.second }
            .map { it.first }
    }

    fun diversify(
        ordered: List<Shot>,
        context: List<Shot>,
        window: Int,
    ): List<Shot> {
        if (ordered.isEmpty()) return ordered
        val remaining = ordered.toMutableList()
        val result = ArrayList<Shot>(ordered.size)
        val allKeys = buildSet { for (s in ordered + context) add(if (s.seriesId != null) "s${s.seriesId}" else "i${s.id}") }
        // The window is capped below the number of distinct series-or-shot keys, e.g. 5 keys give
        // a window of 4.
        val effectiveWindow = window.coerceAtMost(maxOf(0, allKeys.size - 1))

        val recentKeys = ArrayDeque<String>()
        if (effectiveWindow > 0) {
            context.takeLast(effectiveWindow).forEach { recentKeys.addLast(if (it.seriesId != null) "s${it.seriesId}" else "i${it.id}") }
        }
        val recentCategories = ArrayDeque<String>()
        // Only the last two categories are tracked, and an empty category never blocks a pick.
        context.takeLast(2).forEach { recentCategories.addLast(it.category.orEmpty()) }

        while (remaining.isNotEmpty()) {
            var index = remaining.indexOfFirst { shot ->
                val key = if (shot.seriesId != null) "s${shot.seriesId}" else "i${shot.id}"
                val category = shot.category.orEmpty()
                key !in recentKeys && !(category.isNotEmpty() && category in recentCategories)
            }
            // If no shot passes both rules, the category rule is dropped; if the key rule still
            // fails too, the first remaining shot is taken, so the loop always makes progress.
            if (index < 0) {
                index = remaining.indexOfFirst { shot -> (if (shot.seriesId != null) "s${shot.seriesId}" else "i${shot.id}") !in recentKeys }
                if (index < 0) index = 0
            }
            val chosen = remaining.removeAt(index)
            result += chosen
            recentKeys.addLast(if (chosen.seriesId != null) "s${chosen.seriesId}" else "i${chosen.id}")
            while (recentKeys.size > effectiveWindow) recentKeys.removeFirst()
            recentCategories.addLast(chosen.category.orEmpty())
            while (recentCategories.size > 2) recentCategories.removeFirst()
        }
        return result
    }
}
