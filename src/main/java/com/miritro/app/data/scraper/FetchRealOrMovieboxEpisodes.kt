/*
 * Builds the season and episode list for a series item, choosing the source by where the item came
 * from. MovieBox items go only through MovieboxEngine, with their own "mb_" cache keys. Other
 * items check the title-keyed cache, try the Rog scraper, fall back to RealSeriesCatalog with
 * made-up quality options, then merge in episodes found by two post inspections. The combined list
 * is then filtered for bonus seasons, trimmed and renamed for Bigg Boss, sorted, and cached.
 * MiritroEngine.seriesSeasonsCache is the shared state: it is read before any fetch and written
 * after a successful one, and each fetch that throws is printed and skipped.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.catalog.RealSeriesCatalog
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem

/**
 * Returns an empty list for non-series items. Otherwise it returns the first usable cached or
 * fetched result, or the merged result of every fallback step.
 */
suspend fun fetchRealOrMovieboxEpisodes(media: MediaItem): List<SeasonItem> {
    // Both the cleaned and the raw lowercase titles serve as cache keys, so later lookups hit
    // whichever title form a caller has.
    val cleanTitle = MiritroEngine.cleanBaseSeriesTitle(media.title)
    val lowerCleanTitle = cleanTitle.lowercase().trim()
    val lowerTitle = media.title.lowercase().trim()

    // Any one of these signals is enough to send the item down the MovieBox-only path.
    val isMovieboxSeries = media.targetUrl.startsWith("moviebox://") ||
            media.id.startsWith("mb_") ||
            media.sourceSite.contains("MovieBox", true) ||
            media.sourceSite == "Miritro3"
    // isRog and isVega are only read by the early-return scrape below, and both lead to the same
    // Rog scraper call.
    val isRog = media.targetUrl.contains("rog") || media.sourceSite.contains("Rog", true) || media.sourceSite == "Miritro1"
    val isVega = media.targetUrl.contains("vega") || media.sourceSite.contains("Vega", true) || media.sourceSite == "Miritro2"

    if (!media.isSeries) {
        // Ensure non-series items have no seasons
        return emptyList()
    }

    if (isMovieboxSeries) {
        try {
            val tokenPart = media.targetUrl.removePrefix("moviebox://")
            val mb_id = if (tokenPart.contains("/")) tokenPart.substringBefore("/") else media.id.removePrefix("mb_")
            val slug = if (tokenPart.contains("/")) tokenPart.substringAfter("/").substringBefore("?") else ""
            
            // The id key is tried before the title key, and only when an id was parsed.
            val cachedEpisodes = (if (mb_id.isNotEmpty()) MiritroEngine.seriesSeasonsCache["mb_$mb_id"] else null)
                ?: MiritroEngine.seriesSeasonsCache["mb_$lowerCleanTitle"]
            if (!cachedEpisodes.isNullOrEmpty()) return cachedEpisodes

            val movieBoxSeries = MovieboxEngine.fetchSeriesSeasons(cleanTitle, slug, mb_id)
            // Only a result with at least one episode is cached. An empty result is not stored, so
            // the next call fetches again.
            if (movieBoxSeries.isNotEmpty() && movieBoxSeries.any { it.episodes.isNotEmpty() }) {
                if (mb_id.isNotEmpty()) {
                    MiritroEngine.seriesSeasonsCache["mb_$mb_id"] = movieBoxSeries
                }
                MiritroEngine.seriesSeasonsCache["mb_$lowerCleanTitle"] = movieBoxSeries
                return movieBoxSeries
            }
        } catch (e: Exception) {
            // A failure here falls through to the empty return below rather than to the scraper
            // paths.
            e.printStackTrace()
        }
        // If moviebox fails, don't fallback to Rog or Vega
        return emptyList()
    }

    // Titles that keep their Season 0 / bonus seasons
    val keepsBonusSeasons = lowerCleanTitle.contains("latent") || lowerTitle.contains("latent")

    // Titles with this hint skip the cache shortcut, the early Rog return and the discrete-episode
    // merge. They are always rebuilt from the scraper, the catalog and the zip inspection.
    val hasBonusHint = lowerCleanTitle.contains("latent") ||
            lowerCleanTitle.contains("rise and fall") ||
            lowerCleanTitle.contains("bigg boss")

    // Empty cached lists are treated as misses by the check below, so an empty result saved at the
    // end never short-circuits a later call.
    val cached = MiritroEngine.seriesSeasonsCache[lowerCleanTitle] ?: MiritroEngine.seriesSeasonsCache[lowerTitle]

    if (cached != null && cached.isNotEmpty()) {
        // A season counts as bonus if it is numbered 0 or its title mentions "bonus" in any case.
        val hasSeason0 = cached.any { it.seasonNumber == 0 || it.title.contains("bonus", ignoreCase = true) }

        // Cached seasons still hold bonus content this title hides: clear them and fetch again.
        if (!keepsBonusSeasons && hasSeason0) {
            MiritroEngine.seriesSeasonsCache.remove(lowerCleanTitle)
            MiritroEngine.seriesSeasonsCache.remove(lowerTitle)
        } else if (!hasBonusHint && cached.any { it.episodes.size > 1 }) {
            // The cache is trusted only when some season has more than one episode. For example, a
            // cache holding only one-episode seasons falls through and is rebuilt.
            return cached
        }
    }

    // When this scrape is skipped or yields no episodes, the same scraper is called again below as
    // the base of the merged list.
    if ((isRog || isVega) && !hasBonusHint) {
        try {
            val rogSeries = MiritroEngine.scrapeRogMoviesSeriesSeasons(media, cleanTitle)
            if (rogSeries.isNotEmpty() && rogSeries.any { it.episodes.isNotEmpty() }) {
                MiritroEngine.seriesSeasonsCache[lowerCleanTitle] = rogSeries
                MiritroEngine.seriesSeasonsCache[lowerTitle] = rogSeries
                return rogSeries
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    var seasons: MutableList<SeasonItem> = mutableListOf()

    try {
        // For hint titles this is the first scrape. For Rog or Vega items it repeats a call that
        // just returned nothing or threw.
        val rogSeries = MiritroEngine.scrapeRogMoviesSeriesSeasons(media, cleanTitle)
        if (rogSeries.isNotEmpty() && rogSeries.any { it.episodes.isNotEmpty() }) {
            seasons = rogSeries.toMutableList()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    if (seasons.isEmpty()) {
        // The catalog is looked up by cleaned title first, then by raw title.
        val realEpisodesMap = RealSeriesCatalog.findRealEpisodes(lowerCleanTitle)
                ?: RealSeriesCatalog.findRealEpisodes(lowerTitle)
        if (realEpisodesMap != null && realEpisodesMap.isNotEmpty()) {
            seasons = realEpisodesMap.map { (sNum, eps) ->
                val isSpecial = sNum == 0
                // Durations are clamped to 15 to 120 minutes before sizes are derived. For 60
                // minutes this gives 720p 330 MB (unless a real size exists), 1080p 570 MB, 480p
                // 168 MB and 4K 960 MB. Specials (season 0) use fixed sizes instead.
                val customEps = eps.map { ep ->
                    val dur = MiritroEngine.parseDurationMinutes(ep.duration).coerceIn(15, 120)

                    val real720 = ep.directStream
                    val real1080 = ep.stream1080
                    val real480 = ep.stream480
                    val realSize720 = ep.realSize.trim()

                    val size720 = if (isSpecial) {
                        if (realSize720.isNotEmpty()) realSize720 else "500 MB"
                    } else {
                        if (realSize720.isNotEmpty()) realSize720 else "${(dur * 5.5).toInt()} MB"
                    }
                    val size1080 = if (isSpecial) "800 MB" else "${(dur * 9.5).toInt()} MB"
                    val size480 = if (isSpecial) "200 MB" else "${(dur * 2.8).toInt()} MB"
                    val size4k = if (isSpecial) "1.4 GB" else "${(dur * 16)} MB"

                    // The 4K option always has an empty stream URL. The other three take the
                    // catalog episode's own links.
                    val qualities = listOf(
                        QualityOption("4K Ultra HD", size4k, "", serverName = "V-Cloud (Ultra Fast)"),
                        QualityOption("1080p FHD", size1080, real1080, serverName = "V-Cloud (Ultra Fast)"),
                        QualityOption("720p HD", size720, real720, serverName = "V-Cloud (Ultra Fast)"),
                        QualityOption("480p SD", size480, real480, serverName = "G-Direct (Instant)")
                    )

                    EpisodeItem(
                        episodeNumber = ep.epNum,
                        title = ep.title,
                        duration = ep.duration,
                        qualities = qualities
                    )
                }
                // Season 0 is titled "Bonus Episodes", so the bonus filter below removes it unless
                // the title keeps bonus seasons.
                val sTitle = if (isSpecial) "Bonus Episodes" else "Season $sNum"
                SeasonItem(
                    seasonNumber = sNum,
                    episodes = customEps,
                    title = sTitle
                )
            }.sortedBy { it.seasonNumber }.toMutableList()
        }
    }

    // Inspect post for discrete episodes/seasons and merge their qualities and any extra episodes
    if (!hasBonusHint) {
        try {
            // For matching season numbers, an inspected episode replaces an existing one's
            // qualities only if it has at least one quality. Unseen episode numbers are appended
            // and the season is re-sorted. Unmatched seasons are appended as-is and ordered later
            // by the final sorts.
            val inspectedSeasons = MiritroEngine.inspectPostForDiscreteEpisodes(media)
            if (inspectedSeasons.isNotEmpty() && inspectedSeasons.any { it.episodes.isNotEmpty() }) {
                inspectedSeasons.forEach { inspectedSeason ->
                    val existingIndex = seasons.indexOfFirst { it.seasonNumber == inspectedSeason.seasonNumber }
                    if (existingIndex >= 0) {
                        val existingSeason = seasons[existingIndex]
                        val mergedEpisodes = existingSeason.episodes.map { ep ->
                            val inspectedEp = inspectedSeason.episodes.find { it.episodeNumber == ep.episodeNumber }
                            if (inspectedEp != null && inspectedEp.qualities.isNotEmpty()) {
                                ep.copy(qualities = inspectedEp.qualities)
                            } else {
                                ep
                            }
                        }.toMutableList()

                        // Add any completely new episodes found on page
                        val existingEpNums = mergedEpisodes.map { it.episodeNumber }.toSet()
                        inspectedSeason.episodes.forEach { ep ->
                            if (ep.episodeNumber !in existingEpNums) {
                                mergedEpisodes.add(ep)
                            }
                        }
                        seasons[existingIndex] = existingSeason.copy(episodes = mergedEpisodes.sortedBy { it.episodeNumber })
                    } else {
                        seasons.add(inspectedSeason)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Inspect post for zip download links and merge their seasons and episodes.
    try {
        // This merge runs for every title, hint titles included, and after the discrete merge, so
        // its qualities win where both found the same episode.
        val inspectedSeasons = MiritroEngine.inspectPostForZipEpisodes(media)
        if (inspectedSeasons.isNotEmpty() && inspectedSeasons.any { it.episodes.isNotEmpty() }) {
            inspectedSeasons.forEach { inspectedSeason ->
                val existingIndex = seasons.indexOfFirst { it.seasonNumber == inspectedSeason.seasonNumber }
                if (existingIndex >= 0) {
                    val existingSeason = seasons[existingIndex]
                    val mergedEpisodes = existingSeason.episodes.map { ep ->
                        val inspectedEp = inspectedSeason.episodes.find { it.episodeNumber == ep.episodeNumber }
                        if (inspectedEp != null && inspectedEp.qualities.isNotEmpty()) {
                            ep.copy(qualities = inspectedEp.qualities)
                        } else {
                            ep
                        }
                    }.toMutableList()

                    // Add any completely new episodes found on page
                    val existingEpNums = mergedEpisodes.map { it.episodeNumber }.toSet()
                    inspectedSeason.episodes.forEach { ep ->
                        if (ep.episodeNumber !in existingEpNums) {
                            mergedEpisodes.add(ep)
                        }
                    }
                    seasons[existingIndex] = existingSeason.copy(episodes = mergedEpisodes.sortedBy { it.episodeNumber })
                } else {
                    seasons.add(inspectedSeason)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    if (!keepsBonusSeasons) {
        // This also removes non-zero seasons whose title contains "bonus", such as a scraped
        // season named that way.
        seasons.removeAll { it.seasonNumber == 0 || it.title.contains("bonus", ignoreCase = true) }
    }

    // Only an exact cleaned title "bigg boss" lands here. A cleaned title "bigg boss ott" goes to
    // the next branch.
    if (lowerCleanTitle == "bigg boss" && !lowerTitle.contains("ott")) {
        // Bigg Boss: drop specials and keep seasons from 13 on
        seasons.removeAll { it.seasonNumber < 13 || it.seasonNumber == 0 }
        seasons.sortBy { it.seasonNumber }
        
        // Rename seasons and episodes to plain numbered titles
        val updatedSeasons = seasons.map { s ->
            val seasonTitle = when (s.seasonNumber) {
                // Every season number, listed or not, ends up titled "Season N".
                13 -> "Season 13"
                14 -> "Season 14"
                15 -> "Season 15"
                16 -> "Season 16"
                17 -> "Season 17"
                18 -> "Season 18"
                19 -> "Season 19"
                else -> "Season ${s.seasonNumber}"
            }
            // Scraped or catalog episode titles are discarded in favour of "Episode N".
            val newEpisodes = s.episodes.map { ep ->
                ep.copy(title = "Episode ${ep.episodeNumber}")
            }
            s.copy(title = seasonTitle, episodes = newEpisodes)
        }
        seasons = updatedSeasons.toMutableList()
    } else if (lowerCleanTitle == "bigg boss ott" || lowerTitle.contains("bigg boss ott")) {
        // Bigg Boss OTT: drop specials and keep seasons up to 3
        seasons.removeAll { it.seasonNumber > 3 || it.seasonNumber == 0 }
        seasons.sortBy { it.seasonNumber }

        // Rename seasons and episodes to plain numbered titles
        val updatedSeasons = seasons.map { s ->
            val seasonTitle = when (s.seasonNumber) {
                1 -> "Season 1"
                2 -> "Season 2"
                3 -> "Season 3"
                else -> "Season ${s.seasonNumber}"
            }
            val newEpisodes = s.episodes.map { ep ->
                ep.copy(title = "Episode ${ep.episodeNumber}")
            }
            s.copy(title = seasonTitle, episodes = newEpisodes)
        }
        seasons = updatedSeasons.toMutableList()
    } else {
        // Every branch sorts by season number, so seasons appended during the merges end up in
        // order.
        seasons.sortBy { it.seasonNumber }
    }
    // The final list is cached even when empty. The empty check on read still makes the next call
    // rebuild it.
    MiritroEngine.seriesSeasonsCache[lowerCleanTitle] = seasons
    MiritroEngine.seriesSeasonsCache[lowerTitle] = seasons
    return seasons


}
