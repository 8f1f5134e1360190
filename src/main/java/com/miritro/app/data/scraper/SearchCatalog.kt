package com.miritro.app.data.scraper

import com.miritro.app.data.catalog.MiritroCatalog
import com.miritro.app.data.model.MediaItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun MiritroEngine.searchCatalog(query: String): List<MediaItem> = coroutineScope {
    val q = query.trim()
    if (q.isEmpty()) return@coroutineScope emptyList()

    val stopWords = setOf(
        // Articles
        "the",
        "a", "an",
        // Generic / fluff words
        "movie", "film", "full", "all", "in", "of", "and", "or", "to", "for",
        // Common search noise
        "download", "watch"
    )
    val qLower = q.lowercase()
    // Non-ASCII letters act as separators, so a query with only such characters leaves no
    // keywords, and then nothing can pass the keyword filter.
    val rawKeywords = qLower
        .split(Regex("[^a-z0-9]+"))
        .filter { it.isNotBlank() }

    // If every word is a stop word, fall back to original keywords.
    val searchKeywords = rawKeywords.filterNot { it in stopWords }.let { ks ->
        if (ks.isEmpty()) rawKeywords else ks
    }

    // --- MULTI-SOURCE PARALLEL SCRAPING ---
    // We launch these concurrently rather than sequentially.
    
    // Each source runs under its own Job, so one cancelled after a timeout does not hold this
    // scope open while its blocking request finishes.
    val moviesBoxDeferred = async(Job()) { mbSearch(q) }
    val vegaDeferred      = async(Job()) { searchSite(vegaBaseUrl, q, searchKeywords) }
    val rogDeferred       = async(Job()) { rogSearch(q, searchKeywords) }
    
    // Await each source in turn, each with its own 5 second timeout.
    val fiveSeconds = 5_000L
    
    // The sources run at once, but the waits are one after another, so a slow early source delays
    // reading the later ones. A timeout stops the wait and cancels that source.
    val moviesBoxResults = try { withTimeoutOrNull(fiveSeconds) { moviesBoxDeferred.await() } ?: run { moviesBoxDeferred.cancel(); emptyList() } } catch (e: Exception) { emptyList() }
    val vegaResults      = try { withTimeoutOrNull(fiveSeconds) { vegaDeferred.await() } ?: run { vegaDeferred.cancel(); emptyList() } } catch (e: Exception) { emptyList() }
    val rogResults       = try { withTimeoutOrNull(fiveSeconds) { rogDeferred.await() } ?: run { rogDeferred.cancel(); emptyList() } } catch (e: Exception) { emptyList() }

    // ── Combine & deduplicate ──────────────────────────────────────────────
    val combined = mutableListOf<MediaItem>()
    // The order matters: the sort is stable, so on equal scores earlier sources come first and win
    // the title de-duplication below.
    combined.addAll(rogResults)
    combined.addAll(moviesBoxResults)
    combined.addAll(vegaResults)

    fun matchesKeywords(item: MediaItem): Boolean {
        val titleLower = item.title.lowercase()
        // This is a substring test, so "man" also matches "Batman" and "Manhunt".
        return searchKeywords.any { kw -> titleLower.contains(kw) }
    }

    // Supplement with catalog entries that match the keywords
    val catalogMatches = MiritroCatalog.allCatalog.filter { matchesKeywords(it) }
    combined.addAll(catalogMatches)

    val finalResults = combined
        .filter { matchesKeywords(it) }
        .sortedByDescending { item ->
            val title = item.title.lowercase()
            var score = 0f
            if (title == qLower) score += 50f
            else if (title.startsWith(qLower)) score += 30f
            else if (title.contains(qLower)) score += 20f
            
            // Boost by how many unique keywords match
            val matchCount = searchKeywords.count { title.contains(it) }
            // For example, the query "the dark knight" gives the keywords dark and knight; a title
            // containing only "dark" gets 1/2 × 20 = 10.
            score += (matchCount.toFloat() / searchKeywords.size.coerceAtLeast(1)) * 20f
            
            // Strong format preference
            if (qLower.contains("movie") || qLower.contains("film")) {
                // This tests the raw query, so "movie" counts here even though it was dropped as a
                // stop word.
                if (!item.isSeries) score += 25f else score -= 15f
            } else if (qLower.contains("series") || qLower.contains("season")) {
                if (item.isSeries) score += 25f else score -= 15f
            }
            
            // Known TV show titles
            val isTvShowTitle = title.contains("latent") ||
                title.contains("rise and fall") ||
                title.contains("bigg boss") ||
                title.contains("splitsvilla") ||
                title.contains("roadies") ||
                title.contains("khatron ke") ||
                title.contains("kapil sharma")

            // Source-based score weighting
            when {
                // The first matching branch wins, so TV titles from this source take the −500
                // before the +100 branch below can apply.
                isTvShowTitle && (item.sourceSite == "Miritro3" || item.targetUrl.startsWith("moviebox://")) -> {
                    score -= 500f
                }
                isTvShowTitle && (item.targetUrl.contains("rogmovies") || item.targetUrl.contains("vegamovies") || item.sourceSite.contains("Miritro1") || item.sourceSite.contains("Miritro2")) -> {
                    score += 500f
                }
                item.sourceSite == "Miritro3" || item.targetUrl.startsWith("moviebox://") -> {
                    // Large positive boost for MovieBox direct results
                    score += 100f
                }
                item.targetUrl.contains("rogmovies") || item.targetUrl.contains("vegamovies") || item.sourceSite.contains("Miritro1") || item.sourceSite.contains("Miritro2") -> {
                    // Small positive boost for web-scraper direct results
                    score += 5f
                }
            }
            score
        }

    // ── Deduplicate by normalized title ───────────────────────────────────
    val seenTitles = mutableSetOf<String>()
    val uniqueResults = mutableListOf<MediaItem>()
    for (item in finalResults) {
        // "Spider-Man" and "Spiderman" share the key spiderman_false, but a movie and a series
        // with the same title stay separate.
        val key = item.title.lowercase().replace(Regex("[^a-z0-9]"), "") + "_" + item.isSeries
        if (seenTitles.add(key)) {
            uniqueResults.add(item)
        }
    }

    uniqueResults
}
