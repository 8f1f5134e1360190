/*
 * Builds one season of separate per-episode streams from a post page by following its nexdrive
 * links to host pages and collecting individual file links rather than archives. The post page is
 * fetched on the IO dispatcher, and the candidate host pages are tried in order. The first host
 * page with at least two V-Cloud links, or failing that two fastdl links, becomes the season, with
 * one episode per link. Successful results are stored in seriesSeasonsCache under a
 * "post_discrete#" key, so repeat calls for the same URL skip the network. Exceptions end in an
 * empty list.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.jsoup.Jsoup

internal suspend fun MiritroEngine.inspectPostForDiscreteEpisodes(media: MediaItem): List<SeasonItem> {
    val targetUrl = media.targetUrl
    // Only URLs starting with "http" are fetched. Anything else yields no seasons and is not
    // cached.
    if (targetUrl.isEmpty() || !targetUrl.startsWith("http")) return emptyList()
    val cacheKey = "post_discrete#$targetUrl"
    // Only successful results are ever stored, so an empty outcome is retried on the next call.
    seriesSeasonsCache[cacheKey]?.let { return it }

    return try {
        withContext(Dispatchers.IO) {
            // Any URL containing "rog" anywhere gets rogBaseUrl as its Referer, and every other
            // URL gets vegaBaseUrl.
            val referer = if (targetUrl.contains("rog")) rogBaseUrl else vegaBaseUrl
            val req = Request.Builder()
                .url(targetUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .header("Referer", referer)
                .build()
            
            // A non-2xx status leaves withContext with an empty list. A missing body parses as an
            // empty document, which then yields no links.
            val html = client.newCall(req).execute().let { if (it.isSuccessful) it.body?.string() ?: "" else return@withContext emptyList() }
            val doc = Jsoup.parse(html)
            
            val candidateUrls = doc.select("a[href*=nexdrive]")
                .map { Pair(it.attr("abs:href"), it.text().lowercase(Locale.ROOT)) }
                .filter { (zipUrl, text) ->
                    // Skip bulk downloads that package the entire season
                    !text.contains("zip") && !text.contains("batch") && !text.contains("pack") && !zipUrl.endsWith(".zip")
                }
                // V-Cloud links first, the rest keep their page order
                .sortedByDescending { it.second.contains("v-cloud") || it.second.contains("vcloud") || it.first.contains("vcloud") }
                .map { it.first }
                .ifEmpty {
                    // Fall back to every nexdrive link when none qualify
                    doc.select("a[href*=nexdrive]").map { it.attr("abs:href") }
                }

            // Titles without a detectable season number default to season 1.
            val seasonNum = extractSeasonNumber(media.title) ?: 1

            // Cycle through the host pages until one parses our discrete files
            for (zipPageUrl in candidateUrls) {
                // A failure on one host page is swallowed here so the loop moves on to the next
                // candidate.
                try {
                    val hostReq = Request.Builder()
                        .url(zipPageUrl)
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                        .header("Referer", targetUrl)
                        .build()
                    
                    val hostResp = client.newCall(hostReq).execute()
                    if (!hostResp.isSuccessful) continue
                    val hostHtml = hostResp.body?.string() ?: ""
                    val hostDoc = Jsoup.parse(hostHtml)
                    
                    // Extract candidate discrete stream links, skipping archives
                    val hostLinks = hostDoc.select("a[href]")
                        .map { Pair(it.attr("abs:href"), it.text().lowercase(Locale.ROOT)) }
                        .filter { (href, name) ->
                            !name.contains(".zip") && !name.contains(".rar") && !href.endsWith(".zip") && !href.endsWith(".rar")
                        }
                        .map { it.first }
                    // V-Cloud links are preferred; fastdl links are the fallback
                    val discreteLinks = hostLinks.filter { href -> href.contains("vcloud") }
                        .ifEmpty { hostLinks.filter { href -> href.contains("fastdl") } }

                    // Zero or one matching link is not treated as a per-episode list, so the next
                    // candidate is tried.
                    if (discreteLinks.size <= 1) continue

                    // Episode numbers follow link order on the host page, so the third link
                    // becomes Episode 3. The quality label is fixed, and the size field carries
                    // the episode label. Links without "vcloud" can only come from the fastdl
                    // fallback, and they get the G-Direct server name.
                    val discreteEpisodes = discreteLinks.mapIndexed { index, episodeUrl ->
                        val discreteQualityList = listOf(
                            QualityOption(
                                quality = "1080p FHD",
                                size = "Episode ${index + 1}",
                                streamUrl = episodeUrl,
                                serverName = if (episodeUrl.contains("vcloud")) "V-Cloud (Ultra Fast)" else "G-Direct (Instant)"
                            )
                        )
                        EpisodeItem(
                            episodeNumber = index + 1,
                            title = "Episode ${index + 1}",
                            qualities = discreteQualityList
                        )
                    }

                    // All episodes from the chosen host page go into a single season.
                    val finalSeasons = listOf(SeasonItem(
                        seasonNumber = seasonNum,
                        episodes = discreteEpisodes
                    ))

                    seriesSeasonsCache[cacheKey] = finalSeasons
                    return@withContext finalSeasons
                } catch (e: Exception) {
                    // Try next candidate host URL
                }
            }

            // Reached when no candidate produced two or more links. This empty result is not
            // cached.
            emptyList()
        }
    } catch (e: Exception) {
        // This outer catch covers the post-page request and parsing, while host-page errors are
        // handled inside the loop.
        e.printStackTrace()
        emptyList()
    }
}
