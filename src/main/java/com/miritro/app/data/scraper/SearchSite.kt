/*
 * Sends a search to a mirror's ts-search endpoint and turns each JSON hit into a MediaItem. If the
 * first answer has no hits, it retries once with the joined keywords. A hit is skipped when it is
 * a trailer or teaser, its cleaned title is blank, or it matches none of the keywords. Kept hits
 * take metadata from a matching MiritroCatalog entry when there is one, and otherwise from
 * inference helpers and fixed defaults. Everything runs on the IO dispatcher, and any
 * non-cancellation exception is logged before the items built so far are returned.
 */
package com.miritro.app.data.scraper

import android.util.Log
import com.miritro.app.data.catalog.MiritroCatalog
import com.miritro.app.data.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * Queries a mirror's ts-search endpoint and maps its JSON hits to media items.
 */
internal suspend fun MiritroEngine.searchSite(siteBase: String, q: String, effectiveKeywords: List<String>): List<MediaItem> = withContext(Dispatchers.IO) {
    // Items are filled in hit order and returned even after a later exception, so a caller can get
    // a partial list.
    val recommendations = mutableListOf<MediaItem>()
    try {
        val encodedQ = URLEncoder.encode(q, "UTF-8")
        
        // Initial query attempt
        val searchRequest = Request.Builder()
            .url("$siteBase/ts-search.php?q=$encodedQ&page=1")
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            .header("Referer", "$siteBase/")
            .build()

        // Stays null when the first request throws, returns a non-2xx code or has no "hits" array;
        // the retry check below treats null and an empty array the same.
        var hits: JSONArray? = null
        // Errors here, including a non-JSON body failing in JSONObject, are swallowed so the
        // keyword retry still runs.
        try {
            val response = client.newCall(searchRequest).execute()
            if (response.isSuccessful) {
                // Only a 2xx on the first request reports the domain as working; the retry never
                // reports.
                MiritroEngine.markDomainSuccess(if (siteBase.contains("vega")) "vegamovies" else "rogmovies")
                val text = response.body?.string() ?: ""
                val json = JSONObject(text)
                hits = json.optJSONArray("hits")
            }
        } catch (err: Exception) {
        }

        // No hits for the query: retry with the joined keywords when they differ from it
        if ((hits == null || hits.length() == 0) && effectiveKeywords.isNotEmpty()) {
            val joinedQuery = effectiveKeywords.joinToString(" ")
            // Only q is trimmed and both sides are lowercased, so q " Avatar " with keywords
            // ["avatar"] gives "avatar" on both sides and no retry is sent.
            if (!joinedQuery.lowercase().equals(q.lowercase().trim())) {
                val searchRequest2 = Request.Builder()
                    .url("$siteBase/ts-search.php?q=${URLEncoder.encode(joinedQuery, "UTF-8")}&page=1")
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                    .header("Referer", "$siteBase/")
                    .build()
                // Errors from the retry are not caught locally, so they reach the outer catch,
                // which returns the still-empty list.
                val response2 = client.newCall(searchRequest2).execute()
                if (response2.isSuccessful) {
                    val text2 = response2.body?.string() ?: ""
                    hits = JSONObject(text2).optJSONArray("hits")
                }
            }
        }

        if (hits == null || hits.length() == 0) {
            return@withContext emptyList()
        }

        for (i in 0 until hits.length()) {
            val hit = hits.optJSONObject(i) ?: continue
            // A hit may wrap its fields in a "document" object; if it has none, the hit itself is
            // read.
            val doc = hit.optJSONObject("document") ?: hit
            
            val id = doc.optString("id", "")
            // "title" can be an object holding "rendered" or a plain string; the string is read
            // only when optJSONObject gives null.
            val rawTitle = if (doc.has("title")) {
                doc.optJSONObject("title")?.optString("rendered", "") ?: doc.optString("title", "")
            } else {
                doc.optString("post_title", "")
            }
            // Only these three entities are decoded; any other entity stays in the title text.
            val cleanRawTitle = rawTitle
                .replace("&amp;", "&")
                .replace("&#038;", "&")
                .replace("&#8217;", "'")

            var permalink = doc.optString("permalink").ifEmpty { doc.optString("link", "") }.trim()
            val imdbId = doc.optString("imdb_id", "")

            // Filter out trailers and teaser links (both in title and permalink url)
            if (MovieboxEngine.isTrailerOrTeaser(cleanRawTitle) || MovieboxEngine.isTrailerOrTeaser(permalink)) continue

            val cleanTitle = cleanMovieTitle(cleanRawTitle)
            if (cleanTitle.isBlank()) continue

            // Keep only titles that contain at least one of the keywords
            val queryKeywords = effectiveKeywords
            // With no keywords every hit passes; keywords are compared as given against lowercased
            // text.
            if (queryKeywords.isNotEmpty()) {
                val titleText = "$cleanTitle $cleanRawTitle".lowercase()
                val isRelevant = queryKeywords.any { titleText.contains(it) }
                if (!isRelevant) continue
            }

            val isSeries = inferIsSeries(cleanTitle, cleanRawTitle)
            val year = extractYear(cleanRawTitle)
            
            // A relative permalink gets a leading slash if it lacks one, so "movie-x" and
            // "/movie-x" both become "$siteBase/movie-x".
            val fullLink = if (permalink.startsWith("http")) permalink else {
                val prefix = if (permalink.startsWith("/")) permalink else "/$permalink"
                "$siteBase$prefix"
            }

            // The first catalog entry wins if it matches ignoring case, or matches once
            // non-alphanumerics are stripped, e.g. "Spider-Man: Far" matches "SpiderMan Far".
            val cacheMatch = MiritroCatalog.allCatalog.find { it.title.equals(cleanTitle, ignoreCase = true) || it.title.replace("[^a-zA-Z0-9]".toRegex(), "").equals(cleanTitle.replace("[^a-zA-Z0-9]".toRegex(), ""), ignoreCase = true) }

            val rawImage = doc.optString("post_thumbnail").ifEmpty {
                doc.optString("thumbnail")
            }.ifEmpty {
                doc.optString("image", "")
            }

            // The catalog poster comes first, then the raw image if it is an absolute http URL,
            // then the title-based fallback.
            val resolvedPoster = cacheMatch?.posterUrl ?: (if (rawImage.startsWith("http")) rawImage else null) ?: getFallbackPosterForTitle(cleanTitle)
            val compPoster = sanitizeHighResImageUrl(resolvedPoster)
            // An empty catalog backdrop counts as missing, so the poster is used as the backdrop
            // too.
            val backdropVal = cacheMatch?.backdropUrl?.ifEmpty { null } ?: compPoster
            val compBackdrop = sanitizeHighResBackdropUrl(backdropVal)
            val overviewText = cacheMatch?.overview ?: "Watch $cleanTitle in 4K Ultra HD on MiriTro with high speed streaming."
            val artistsList = cacheMatch?.artists ?: inferArtists(cleanTitle)
            val genresList = cacheMatch?.genres ?: inferGenres(cleanTitle, isSeries)

            // A fallback rating uses hashCode % 10, which can be negative, so it lies between 7.1
            // and 8.9; a remainder of 3 gives "8.3" and -2 gives "7.8".
            recommendations.add(
                MediaItem(
                    id = "search_${siteBase.take(8)}_$id",
                    title = cleanTitle,
                    posterUrl = compPoster,
                    backdropUrl = compBackdrop,
                    imdbId = imdbId,
                    rating = cacheMatch?.rating ?: String.format(Locale.US, "%.1f", (8.0 + (cleanTitle.hashCode() % 10) / 10.0)),
                    year = year.ifEmpty { cacheMatch?.year ?: "2024" },
                    genres = genresList,
                    isSeries = isSeries,
                    overview = overviewText,
                    sourceSite = if (siteBase.contains("vega")) "VegaMovies" else "RogMovies",
                    targetUrl = fullLink,
                    duration = if (isSeries) "Web Series" else "2h 15m",
                    qualityBadge = doc.optString("movie_quality").ifEmpty { if (cleanRawTitle.contains("4K", true) || cleanRawTitle.contains("2160p", true)) "4K Ultra HD" else "1080p FHD" },
                    primaryGenre = genresList.firstOrNull() ?: "Action",
                    artists = artistsList
                )
            )
        }
        
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation propagates and is not logged as a search
        // failure.
        throw e
    } catch (e: Exception) {
        android.util.Log.w("MiritroEngine", "searchSite query issue on $siteBase: ${e.message}")
    }
    recommendations
}
