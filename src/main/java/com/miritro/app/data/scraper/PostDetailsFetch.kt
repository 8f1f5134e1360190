/*
 * Enriches a MediaItem by downloading its post page and pulling synopsis, rating, director, cast,
 * a preferred download link and quality options out of the parsed HTML and its whole text. Each
 * field falls back to the value already in existingItem when its pattern finds nothing. The item
 * comes back unchanged for a non-http URL, an unsuccessful response, a missing body or any
 * exception. Results are merged with copy, so fields that were not extracted are kept.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.MediaItem
import java.util.regex.Pattern
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.jsoup.Jsoup

suspend fun MiritroEngine.fetchPostDetails(targetUrl: String, existingItem: MediaItem): MediaItem = withContext(kotlinx.coroutines.Dispatchers.IO) {
    if (targetUrl.isEmpty() || !targetUrl.startsWith("http")) {
        return@withContext existingItem
    }
    
    try {
        val req = Request.Builder().url(targetUrl)
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            .build()
        val resp = client.newCall(req).execute()
        if (resp.isSuccessful) {
            val html = resp.body?.string() ?: return@withContext existingItem
            val doc = Jsoup.parse(html)
            // wholeText keeps the original whitespace of text nodes, including newlines, which the
            // regexes below use to end each captured value.
            val txt = doc.wholeText()
            
            // 1. Precise Synopsis/Plot Extraction
            var extractedOverview = ""
            val plotTags = doc.select("h3:contains(SYNOPSIS), h3:contains(Storyline), h3:contains(PLOT), p:contains(SYNOPSIS)")
            val plotEl = plotTags.firstOrNull()
            if (plotEl != null) {
                val nextSib = plotEl.nextElementSibling()
                // The sibling must be a paragraph longer than 20 characters, so a short label or a
                // non-paragraph element falls through to the regex below.
                if (nextSib != null && nextSib.tagName() == "p" && nextSib.text().length > 20) {
                    extractedOverview = nextSib.text().trim()
                }
            }
            if (extractedOverview.isEmpty()) {
                // Captures the rest of the labelled line plus at most one following non-empty
                // line.
                val plotMatcher = Pattern.compile("(?:SYNOPSIS/PLOT|Storyline|Plot):\\s*([^\\n\\r]+(?:\\n[^\\n\\r]+)?)", Pattern.CASE_INSENSITIVE).matcher(txt)
                if (plotMatcher.find()) extractedOverview = plotMatcher.group(1)?.trim() ?: ""
            }

            // 2. Precise Rating
            var extractedRating = existingItem.rating
            // Expects the exact "IMDb Rating:-" form; for example, "IMDb Rating:- 7.8/10" yields
            // "7.8".
            val ratingMatcher = Pattern.compile("IMDb Rating:-\\s*([0-9.]+)/10", Pattern.CASE_INSENSITIVE).matcher(txt)
            if (ratingMatcher.find()) {
                extractedRating = ratingMatcher.group(1) ?: extractedRating
            }

            // 3. Precise Cast & Director
            var extractedDirector = existingItem.director
            val dirMatcher = Pattern.compile("Director:\\s*([^\\n\\r]+)", Pattern.CASE_INSENSITIVE).matcher(txt)
            if (dirMatcher.find()) extractedDirector = dirMatcher.group(1)?.trim() ?: extractedDirector

            val extractedCast = mutableListOf<String>()
            val starsMatcher = Pattern.compile("(?:Stars|Starring|Cast):\\s*([^\\n\\r]+)", Pattern.CASE_INSENSITIVE).matcher(txt)
            if (starsMatcher.find()) {
                val starsStr = starsMatcher.group(1) ?: ""
                // For example, "Stars: A, B ," gives [A, B], because blank pieces are dropped
                // after trimming.
                extractedCast.addAll(starsStr.split(",").map { s -> s.trim() }.filter { s -> s.isNotEmpty() })
            }
            if (extractedCast.isEmpty()) extractedCast.addAll(existingItem.artists)

            // 4. Embedded Network Links & Qualities
            val parsedLinks = mutableListOf<String>()
            doc.select("a[href]").forEach { a ->
                val href = a.attr("abs:href")
                // Only links whose absolute URL contains one of these fragments are collected.
                if (href.contains("nexdrive.fit") || href.contains("vcloud") || href.contains("fastdl") || href.contains("hubcloud") || href.contains("gdflix")) {
                    parsedLinks.add(href)
                }
            }
            // Scores each link by the checks inside: 2 for the first check, 1 for the second and 0
            // otherwise. sortedByDescending is stable, so among equal scores the earliest link on
            // the page wins. If no link was collected, the old target is kept.
            val recommendedTarget = parsedLinks.sortedByDescending { link -> 
                if (link.contains("hubcloud")) 2 else if (link.contains("vcloud") || link.contains("fastdl") || link.contains("nexdrive")) 1 else 0 
            }.firstOrNull() ?: existingItem.targetUrl

            val qualityOptions = MiritroEngine.extractRealQualities(existingItem.title, txt, existingItem.isSeries, existingItem.duration)

            existingItem.copy(
                overview = if (extractedOverview.isNotEmpty()) extractedOverview else existingItem.overview,
                rating = extractedRating,
                director = extractedDirector,
                artists = if (extractedCast.isNotEmpty()) extractedCast else existingItem.artists,
                targetUrl = recommendedTarget,
                qualityOptions = qualityOptions.ifEmpty { existingItem.qualityOptions }
            )
        } else existingItem
    } catch (e: Exception) {
        e.printStackTrace()
        existingItem
    }
}
