/*
 * Scrapes the first three listing pages of the Rogmovies site, found at MiritroEngine's base URL,
 * and parses poster cards or blog articles with Jsoup into MediaItem entries. Each page is fetched
 * on its own: a failed status skips that page, and an exception is printed and skipped, so the
 * other pages' results survive. Titles are cleaned through MiritroEngine, trailers are dropped,
 * and the items are deduplicated by title across pages. All of the work runs on Dispatchers.IO.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.jsoup.Jsoup

object RogmoviesEngine {

    /**
     * Shares MiritroEngine's HTTP client.
     */
    private val client = MiritroEngine.client

    /**
     * The getter is read on every access, so a change to MiritroEngine.rogBaseUrl applies to the
     * next fetch.
     */
    val rogBaseUrl: String
        get() = MiritroEngine.rogBaseUrl

    suspend fun getHomeFeed(): List<MediaItem> = withContext(Dispatchers.IO) {
        val allItems = mutableListOf<MediaItem>()
        for (page in 1..3) {
            try {
                // Page 1 uses the base URL itself, and page 2 becomes "<base>/page/2/".
                val url = if (page == 1) rogBaseUrl else "$rogBaseUrl/page/$page/"
                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", "Mozilla/5.0")
                    .build()
                
                val response = client.newCall(request).execute()
                if (!response.isSuccessful) continue
                
                val html = response.body?.string() ?: ""
                val doc = Jsoup.parse(html)
                // The selector covers two page layouts, poster cards and blog articles.
                val posts = doc.select("div.poster-card, div.blog-items article")
                
                for (post in posts) {
                    val titleEl = post.selectFirst(".poster-title, .entry-title") ?: continue
                    val rawTitle = titleEl.text().trim()
                    if (rawTitle.isEmpty() || MovieboxEngine.isTrailerOrTeaser(rawTitle)) continue
                    
                    val cleanTitle = MiritroEngine.cleanMovieTitle(rawTitle)
                    val img = post.selectFirst("img")
                    // The lazy-load data-src is preferred over src. When both are empty the poster
                    // becomes "".
                    val poster = img?.attr("data-src").takeIf { !it.isNullOrEmpty() } 
                        ?: img?.attr("src").takeIf { !it.isNullOrEmpty() }
                    
                    val link = post.selectFirst("a")?.attr("abs:href") ?: ""
                    
                    allItems.add(
                        MediaItem(
                            id = "rog_${cleanTitle.hashCode()}",
                            title = cleanTitle,
                            posterUrl = poster ?: "",
                            backdropUrl = poster ?: "",
                            year = MiritroEngine.extractYear(rawTitle),
                            isSeries = MiritroEngine.inferIsSeries(rawTitle),
                            overview = rawTitle,
                            sourceSite = "Rogmovies",
                            targetUrl = link,
                            qualityBadge = when {
                                // The 4K check runs first, so a title containing both 2160 and
                                // 1080 gets "4K".
                                rawTitle.contains("2160") || rawTitle.contains("4k", true) -> "4K"
                                rawTitle.contains("1080") -> "1080p"
                                else -> "HD"
                            },
                            qualityOptions = MiritroEngine.extractRealQualities(rawTitle)
                        )
                    )
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
        // distinctBy keeps the first occurrence, so an earlier page wins on duplicate titles.
        allItems.distinctBy { it.title.lowercase().trim() }
    }

}
