/*
 * Builds the season and episode list for a series title by checking the shared seriesSeasonsCache,
 * then RealSeriesCatalog, then a TVmaze show search with embedded episodes. A result from either
 * source is stored in the cache under the cleaned key and under the raw lowercased title before it
 * is returned. An episode gets a fixed three-entry quality list when the catalog gives a size, and
 * otherwise the list from getRealEpisodeQualities for its duration string. A network or parse
 * failure returns an empty list and caches nothing, so the next call tries again.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.catalog.RealSeriesCatalog
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.data.scraper.MiritroEngine.client
import com.miritro.app.data.scraper.MiritroEngine.getRealEpisodeQualities
import com.miritro.app.data.scraper.MiritroEngine.seriesSeasonsCache

import java.net.URLEncoder

import okhttp3.Request

import org.json.JSONObject

suspend fun fetchRealSeriesEpisodes(seriesTitle: String): List<SeasonItem> {
    // Cuts a season marker and everything after it, so "Dark Season 2: Extras" becomes "Dark",
    // then turns colons, hyphens and pipes into spaces and collapses runs of whitespace.
    val cleanTitle = seriesTitle.replace(Regex("(?i)\\s*\\b(?:season|s)\\s*\\d+.*"), "")
        .replace(Regex("[:\\-|]"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
    val cacheKey = cleanTitle.lowercase()
    
    // A hit returns the list an earlier call stored, or an empty list if the stored value is null.
    if (seriesSeasonsCache.containsKey(cacheKey)) return seriesSeasonsCache[cacheKey] ?: emptyList()

    val realDbEpisodes = RealSeriesCatalog.findRealEpisodes(cleanTitle)
    // Catalog data takes priority, and a null or empty catalog result falls through to the network
    // lookup.
    if (realDbEpisodes != null && realDbEpisodes.isNotEmpty()) {
        // Season 0 is ranked as 999 in the sort that follows, so seasons 0, 1, 2 come out in the
        // order 1, 2, 0.
        val mappedSeasons = realDbEpisodes.map { (seasonNum, episodes) ->
            val episodeItems = episodes.map { epObj ->
                val qualities = if (epObj.realSize.isNotEmpty()) {
                    // All three options carry the same catalog size and an empty third argument,
                    // and differ only in label and server name.
                    listOf(
                        QualityOption("720p HD", epObj.realSize, "", serverName = "V-Cloud (Ultra Fast)"),
                        QualityOption("1080p FHD", epObj.realSize, "", serverName = "V-Cloud (Ultra Fast)"),
                        QualityOption("480p SD", epObj.realSize, "", serverName = "G-Direct (Instant)")
                    )
                } else {
                    getRealEpisodeQualities(epObj.duration)
                }
                EpisodeItem(
                    episodeNumber = epObj.epNum,
                    title = epObj.title,
                    duration = epObj.duration,
                    qualities = qualities
                )
            }
            SeasonItem(
                seasonNumber = seasonNum,
                episodes = episodeItems,
                title = if (seasonNum == 0) "Bonus Episodes" else "Season $seasonNum"
            )
        }.sortedBy { if (it.seasonNumber == 0) 999 else it.seasonNumber }
        
        seriesSeasonsCache[cacheKey] = mappedSeasons
        // Lookups always use the cleaned key, so this entry is only reached when a later title
        // cleans to this exact string.
        seriesSeasonsCache[seriesTitle.lowercase().trim()] = mappedSeasons
        return mappedSeasons
    }
    
    try {
        val query = URLEncoder.encode(cleanTitle, "UTF-8")
        // singlesearch returns a single best-matching show, and embed=episodes puts its full
        // episode list under _embedded.episodes.
        val apiUrl = "https://api.tvmaze.com/singlesearch/shows?q=$query&embed=episodes"
        
        val req = Request.Builder()
            .url(apiUrl)
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
            .build()
            
        // This is a blocking call, so it runs on whichever dispatcher the caller's coroutine uses.
        val res = client.newCall(req).execute()
        if (res.isSuccessful) {
            val bodyString = res.body?.string().orEmpty()
            // A body that is not a JSON object throws here, and the catch below turns that into an
            // empty result.
            val showObj = JSONObject(bodyString)
            val embedded = showObj.optJSONObject("_embedded")
            val episodesArray = embedded?.optJSONArray("episodes")
            
            if (episodesArray != null && episodesArray.length() > 0) {
                val seasonsMap = mutableMapOf<Int, MutableList<EpisodeItem>>()
                
                for (i in 0 until episodesArray.length()) {
                    val epObj = episodesArray.getJSONObject(i)
                    // Missing fields fall back to defaults: season 1, and the array position plus
                    // one as the episode number, so the third entry becomes episode 3.
                    val seasonNum = epObj.optInt("season", 1)
                    val epNum = epObj.optInt("number", i + 1)
                    val epName = epObj.optString("name", "Episode $epNum")
                    val runtime = epObj.optInt("runtime", 45)
                    
                    // A runtime of zero or less becomes "45m", and a missing runtime also gives
                    // 45, so 30 becomes "30m".
                    val runtimeStr = if (runtime > 0) "$runtime" + "m" else "45m"
                    val qualities = getRealEpisodeQualities(runtimeStr)
                    
                    val episodeItem = EpisodeItem(
                        episodeNumber = epNum,
                        title = epName,
                        duration = runtimeStr,
                        qualities = qualities
                    )
                    
                    // Groups episodes by season in the order the API returns them; seasons and
                    // episodes are sorted afterwards.
                    seasonsMap.getOrPut(seasonNum) { mutableListOf() }.add(episodeItem)
                }
                
                // Unlike the catalog path, season 0 sorts first here and no season title is
                // passed.
                val seasonsList = seasonsMap.map { (seasonNum, episodes) ->
                    SeasonItem(seasonNumber = seasonNum, episodes = episodes.sortedBy { it.episodeNumber })
                }.sortedBy { it.seasonNumber }
                
                if (seasonsList.isNotEmpty()) {
                    seriesSeasonsCache[cacheKey] = seasonsList
                    seriesSeasonsCache[seriesTitle.lowercase().trim()] = seasonsList
                    return seasonsList
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    
    // Reached on a non-success status, on a missing or empty episode list, or after an exception.
    return emptyList()
}
