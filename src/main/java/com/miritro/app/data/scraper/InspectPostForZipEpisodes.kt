/*
 * Finds bulk archive links on a post page and resolves each one to a direct CDN URL.
 * ZipStreamEngine then lists the episodes inside that archive. The first non-empty listing is
 * returned. ZipStreamEngine.zipInspectionCache is checked under a "post_zip#" key before any
 * request and written only on success. Requests run on the IO dispatcher, and exceptions become an
 * empty list.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.SeasonItem
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.jsoup.Jsoup

internal suspend fun MiritroEngine.inspectPostForZipEpisodes(item: MediaItem): List<SeasonItem> {
    val targetUrl = item.targetUrl
    if (targetUrl.isEmpty() || !targetUrl.startsWith("http")) return emptyList()
    val cacheKey = "post_zip#$targetUrl"
    ZipStreamEngine.zipInspectionCache[cacheKey]?.let { return it }

    return try {
        withContext(Dispatchers.IO) {
            val referer = if (targetUrl.contains("rog")) rogBaseUrl else vegaBaseUrl
            val req = Request.Builder()
                .url(targetUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .header("Referer", referer)
                .build()
            val html = client.newCall(req).execute()
                .let { if (it.isSuccessful) it.body?.string() ?: "" else return@withContext emptyList() }

            val doc = Jsoup.parse(html)
            // A link qualifies only if three checks pass. Its text or URL must mark it as bulk.
            // Neither its text nor its URL may be a trailer or teaser. Its original-case URL must
            // name one of the listed hosts or pass isDirectCdnFile.
            val hostLinks = doc.select("a[href]")
                .filter {
                    val href = it.attr("abs:href")
                    val name = it.text().lowercase(Locale.ROOT)
                    val lowerUrl = href.lowercase(Locale.ROOT)
                    
                    val containsBulkKeywords = name.contains("zip") || name.contains("batch") || name.contains("pack") ||
                        lowerUrl.endsWith(".zip") || lowerUrl.contains("batch")
                        
                    containsBulkKeywords && 
                    !MovieboxEngine.isTrailerOrTeaser(name) && 
                    !MovieboxEngine.isTrailerOrTeaser(lowerUrl) &&
                    (href.contains("nexdrive") || href.contains("fastdl") || href.contains("vcloud") || href.contains("hubcloud") || isDirectCdnFile(href))
                }
                .map { it.attr("abs:href") }

            val seasonNum = extractSeasonNumber(item.title) ?: 1

            // Try each zip host link until one yields episodes
            for (h in hostLinks) {
                // A resolved value must be non-empty and start with "http" before it is inspected.
                // Otherwise the next link is tried.
                val direct = resolveZipToDirectCdn(h, item.title)
                if (direct.isNotEmpty() && direct.startsWith("http")) {
                    // The season number from the title, defaulting to 1, is passed through to the
                    // archive inspection.
                    val inspected = ZipStreamEngine.inspectZipEpisodes(direct, seasonNum)
                    if (inspected.isNotEmpty()) {
                        ZipStreamEngine.zipInspectionCache[cacheKey] = inspected
                        return@withContext inspected
                    }
                }
            }
            // No host link produced episodes, and this empty result is not cached.
            emptyList()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }
}
