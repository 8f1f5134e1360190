/*
 * Chooses which series episode to open. selectEpisode first tries to resume from the most recently
 * updated history entry that matches a given content id and has both season and episode numbers.
 * If that fails, it falls back to the earliest playable episode. toSeriesCandidates builds the
 * history entries from continue-watching items.
 */
package com.miritro.app.ui.screens.details

import com.miritro.app.models.Season
import playback.ContinueWatchingItem

/**
 * @param contentIds every id we should match
 */
fun selectEpisode(
    contentIds: Set<String>,
    seasons: List<Season>,
    history: List<SeriesPlaybackHistoryEntry>
): ResolvedSeriesPlaybackTarget? {
    // Blank ids are dropped, so an empty or all-blank set matches no history entry and forces the
    // fallback.
    val normalizedIds = contentIds
        .map(String::trim)
        .filter(String::isNotBlank)
        .toSet()
    val lastWatched = history
        .asSequence()
        .filter { matchesContent(normalizedIds, it) && hasSeasonAndEpisode(it) }
        .maxByOrNull { it.updatedAt }

    if (lastWatched != null) {
        val resolvedSeason = lastWatched.seasonNumber?.let { sn ->
            seasons.firstOrNull { it.seasonNumber == sn }
        }
        val episodesOfSeason = resolvedSeason?.episodes.orEmpty()
        val wantedEpisode = lastWatched.episodeNumber
        val matchingEpisodes = if (wantedEpisode == null) {
            emptyList()
        } else {
            episodesOfSeason.filter { it.episodeNumber == wantedEpisode }
        }
        if (resolvedSeason != null && wantedEpisode != null && matchingEpisodes.isNotEmpty()) {
            // Preference among same-numbered episodes: first a player URL equal to the history
            // video URL, then the same normalized audio type, then any episode with a non-blank
            // player URL.
            val urlHit = matchingEpisodes.firstOrNull {
                !it.playerUrl.isNullOrBlank() && it.playerUrl == lastWatched.videoUrl
            }
            val audioHit = if (urlHit != null) {
                urlHit
            } else {
                matchingEpisodes.firstOrNull {
                    !it.playerUrl.isNullOrBlank() && audioTypesMatch(it.audioType, lastWatched.audioType)
                }
            }
            val first = matchingEpisodes.firstOrNull { !it.playerUrl.isNullOrBlank() }
            val chosen = urlHit ?: audioHit ?: first
            if (chosen != null) {
                // Audio type falls back to the history value when the chosen episode has none;
                // progress is clamped to 0..1, so 1.4 becomes 1.0.
                return ResolvedSeriesPlaybackTarget(
                    seasonNumber = resolvedSeason.seasonNumber,
                    episodeNumber = wantedEpisode,
                    episode = chosen,
                    audioType = chosen.audioType ?: lastWatched.audioType,
                    progress = lastWatched.progress.coerceIn(0f, 1f)
                )
            }
        }
    }

    // Fall back to the first playable episode, preferring seasons numbered above zero
    val seasonsSortedFiltered = seasons
        .filter { it.seasonNumber > 0 }
        .ifEmpty { seasons }
        .sortedWith { a, b -> a.seasonNumber.compareTo(b.seasonNumber) }

    // Runs lazily over seasons in ascending order, then episode numbers in ascending order within
    // each. It returns the first episode number that has a playable episode without building
    // targets for the rest.
    return seasonsSortedFiltered
        .asSequence()
        .flatMap { season ->
            season.episodes.orEmpty()
                .groupBy { it.episodeNumber }
                .toSortedMap()
                .asSequence()
                .mapNotNull { (episodeNumber, episodes) ->
                    val first = episodes.firstOrNull { !it.playerUrl.isNullOrBlank() } ?: return@mapNotNull null
                    ResolvedSeriesPlaybackTarget(
                        seasonNumber = season.seasonNumber,
                        episodeNumber = episodeNumber,
                        episode = first,
                        audioType = first.audioType,
                        progress = null
                    )
                }
        }
        .firstOrNull()
}

private fun matchesContent(normalizedIds: Set<String>, entry: SeriesPlaybackHistoryEntry): Boolean {
    val contentId = entry.contentId?.trim() ?: return false
    return contentId in normalizedIds
}

private fun hasSeasonAndEpisode(entry: SeriesPlaybackHistoryEntry): Boolean {
    return entry.seasonNumber != null && entry.episodeNumber != null
}

private fun audioTypesMatch(a: String?, b: String?): Boolean {
    // Missing or blank audio on either side is never a match, even when both are missing.
    if (a.isNullOrBlank() || b.isNullOrBlank()) return false
    return normalizeAudioType(a) == normalizeAudioType(b)
}

/**
 * "dub" is checked first, so "Dub/Sub" gives "dub"; " SUB " and "Legendado" give "leg"; anything
 * else, such as "Dual", comes back trimmed and lowercased as "dual".
 */
private fun normalizeAudioType(value: String): String {
    val lower = value.trim().lowercase()
    return when {
        "dub" in lower -> "dub"
        "leg" in lower || "sub" in lower -> "leg"
        else -> lower
    }
}

fun List<ContinueWatchingItem>.toSeriesCandidates(): List<SeriesPlaybackHistoryEntry> {
    // Only items whose mediaType is exactly "series" are kept, and their fields are copied one to
    // one.
    return this.filter { it.mediaType == "series" }.map {
        SeriesPlaybackHistoryEntry(
            contentId = it.contentId,
            seasonNumber = it.seasonNumber,
            episodeNumber = it.episodeNumber,
            videoUrl = it.videoUrl,
            episodeTitle = it.episodeTitle,
            audioType = it.audioType,
            progress = it.progress,
            updatedAt = it.updatedAt
        )
    }
}
