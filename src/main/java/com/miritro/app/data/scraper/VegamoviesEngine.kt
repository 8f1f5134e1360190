/*
 * Scrapes the first three listing pages of the Vegamovies site into MediaItem cards for a home
 * feed. getHomeFeed fetches each page on the IO dispatcher with the HTTP client shared with
 * MiritroEngine and parses it with Jsoup. It builds each card with MiritroEngine's title, year,
 * series and quality helpers. Pages are merged in order before de-duplication, so a title on page
 * 1 wins over a repeat on page 3.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.jsoup.Jsoup

object VegamoviesEngine {
    private val client = MiritroEngine.client
    /**
     * The getter re-reads MiritroEngine on every access, so a changed base URL applies on the next
     * call.
     */
    val vegaBaseUrl get() = MiritroEngine.vegaBaseUrl

    suspend fun getHomeFeed(): List<MediaItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<MediaItem>()

        // Crawl the first three listing pages; a failure on any entry abandons the rest of that page
        for (page in 1..3) {
            try {
                // Page 1 is the bare base URL; later pages use a /page/N/ path, e.g. page 3
                // becomes "<base>/page/3/".
                val url = if (page == 1) vegaBaseUrl else "$vegaBaseUrl/page/$page/"
                val res = client.newCall(
                    Request.Builder().url(url).header("User-Agent", "Mozilla/5.0").build()
                ).execute()
                // A non-2xx status skips only this page, and the loop moves on to the next one.
                if (!res.isSuccessful) continue
                val doc = Jsoup.parse(res.body?.string() ?: "")

                // Vegamovies entries can either be standard poster-card divs or blog-items articles
                val elements = doc.select("div.poster-card, div.blog-items article")
                for (el in elements) {
                    val titleEl = el.selectFirst(".poster-title, .entry-title") ?: continue
                    val rawTitle = titleEl.text().trim()
                    if (rawTitle.isEmpty()) continue
                    
                    // Skip trailers and teasers
                    if (MovieboxEngine.isTrailerOrTeaser(rawTitle)) continue
                    
                    val title = MiritroEngine.cleanMovieTitle(rawTitle)
                    
                    val imgEl = el.selectFirst("img")
                    // data-src is preferred when non-empty, then src; otherwise the poster is an
                    // empty string, which is also reused as the backdrop.
                    val poster = imgEl?.attr("data-src")?.takeIf { it.isNotEmpty() }
                              ?: imgEl?.attr("src")?.takeIf { it.isNotEmpty() }
                              ?: ""

                    val postUrl = el.selectFirst("a")?.attr("abs:href") ?: ""
                    // The id depends only on the cleaned title, so the same title scraped twice
                    // gets the same id.
                    val stableId = "vega_${title.hashCode()}"
                    
                    val isSeries = MiritroEngine.inferIsSeries(rawTitle)
                    // Checks run in order, so "Movie 1080p 2160p" gets 4K, and a title with none
                    // of the markers, such as "Movie 720p", gets HD.
                    val quality = when {
                        rawTitle.contains("2160") -> "4K"
                        rawTitle.contains("4k", ignoreCase = true) -> "4K"
                        rawTitle.contains("1080") -> "1080p"
                        else -> "HD"
                    }
                    val year = MiritroEngine.extractYear(rawTitle)
                    
                    // Parse all actual qualities from the title
                    val realQualities = MiritroEngine.extractRealQualities(rawTitle)

                    items.add(
                        MediaItem(
                            id = stableId,
                            title = title,
                            posterUrl = poster,
                            backdropUrl = poster,
                            year = year,
                            isSeries = isSeries,
                            sourceSite = "Vegamovies",
                            targetUrl = postUrl,
                            qualityBadge = quality,
                            qualityOptions = realQualities
                        )
                    )
                }
            } catch (e: Exception) {
                // Only the current page is lost; the loop still tries the remaining pages.
                e.printStackTrace()
            }
        }
        
        // De-duplicate by normalized title, keeping the first occurrence
        items.distinctBy { it.title.lowercase().trim() }
    }
}
