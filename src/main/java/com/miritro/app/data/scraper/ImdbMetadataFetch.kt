/*
 * Builds poster, cast and blurb information for a title through a chain of fallbacks: an IMDb
 * suggestion lookup by exact id, then suggestion searches by a cleaned title, then the local
 * catalog, and finally a generic poster chosen by title. The local poster variable drives the
 * chain, and each later stage runs only while it is still empty. Cast is set only by the network
 * stages. The result from whichever stage ends the chain is stored in imdbCache under the key
 * checked on entry, so repeat calls skip every request.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.catalog.MiritroCatalog
import java.net.URLEncoder
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun MiritroEngine.fetchImdbMetadata(imdbId: String?, title: String): MiritroEngine.ImdbInfo = withContext(kotlinx.coroutines.Dispatchers.IO) {
    // The id is used whenever it is non-empty; otherwise case and surrounding spaces are ignored,
    // so " Dark " and "dark" share one entry.
    val cacheKey = if (!imdbId.isNullOrEmpty()) imdbId else title.lowercase().trim()
    imdbCache[cacheKey]?.let { return@withContext it }

    var poster = ""
    var cast = emptyList<String>()

    // Try fetching via exact IMDb ID first
    if (!imdbId.isNullOrEmpty() && imdbId.startsWith("tt")) {
        // Any failure, such as a network error or a JSONException from an empty body, is swallowed
        // and leaves poster empty, which sends control on to the title search.
        try {
            val suggestUrl = "https://v3.sg.media-imdb.com/suggestion/t/${imdbId}.json"
            val req = Request.Builder().url(suggestUrl).header("User-Agent", "Mozilla/5.0").build()
            val resp = client.newCall(req).execute()
            if (resp.isSuccessful) {
                val dArr = org.json.JSONObject(resp.body?.string() ?: "").optJSONArray("d")
                if (dArr != null && dArr.length() > 0) {
                    val p = dArr.getJSONObject(0)
                    val iObj = p.optJSONObject("i")
                    if (iObj != null) poster = sanitizeHighResImageUrl(iObj.optString("imageUrl", ""))
                    val sStr = p.optString("s", "")
                    if (sStr.isNotEmpty()) cast = sStr.split(",").map { c -> c.trim() }
                }
            }
        } catch (_: Exception) {}
    }

    // Fallback search query if ID fetch failed
    if (poster.isEmpty()) {
        try {
            // Cuts everything from the first whole word Season, Series or Episode, or S or E
            // followed by digits, then strips every character that is not a letter, digit or
            // space. For example, "Dark Season 2 Complete" becomes "Dark". If the cut leaves
            // nothing, the full title is used instead.
            val cleanTitle = title.replace(Regex("(?i)\\b(Season|Series|Episode|S\\d+|E\\d+)\\b.*"), "").trim().ifEmpty { title }
                .replace(Regex("[^a-zA-Z0-9 ]"), "").trim()
            if (cleanTitle.isNotEmpty()) {
                val encodedTitle = URLEncoder.encode(cleanTitle, "UTF-8")
                val firstChar = cleanTitle.first().lowercaseChar()
                val searchUrls = arrayOf(
                    "https://v3.sg.media-imdb.com/suggestion/${firstChar}/${encodedTitle}.json",
                    "https://v3.sg.media-imdb.com/suggestion/x/${encodedTitle}.json"
                )
                // Stops after the first URL that yields a poster. An exception on the first URL
                // also skips the second, since one try wraps the whole loop.
                for (url in searchUrls) {
                    if (poster.isNotEmpty()) break
                    val req = Request.Builder().url(url).header("User-Agent", "Mozilla/5.0").build()
                    val resp = client.newCall(req).execute()
                    if (resp.isSuccessful) {
                        val dArr = org.json.JSONObject(resp.body?.string() ?: "").optJSONArray("d")
                        if (dArr != null && dArr.length() > 0) {
                            for (i in 0 until dArr.length()) {
                                val p = dArr.getJSONObject(i)
                                val iObj = p.optJSONObject("i")
                                if (iObj != null && iObj.optString("imageUrl", "").isNotEmpty()) {
                                    poster = sanitizeHighResImageUrl(iObj.optString("imageUrl", ""))
                                    val sStr = p.optString("s", "")
                                    if (sStr.isNotEmpty()) {
                                        cast = sStr.split(",").map { c -> c.trim() }
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {}
    }

    // Fall back to the local catalog, then to a generic poster
    if (poster.isEmpty()) {
        // Matching is case-insensitive containment in either direction, and the first catalog
        // entry that matches is used.
        val fallbackMeta = MiritroCatalog.allCatalog.find { c -> 
            c.title.contains(title, true) || title.contains(c.title, true) 
        }
        poster = fallbackMeta?.posterUrl ?: getFallbackPosterForTitle(title)
    }

    val bio = "Watch $title in stunning 4K Ultra HD on MiriTro with Dolby Atmos sound and official subtitles."
    val info = MiritroEngine.ImdbInfo(poster, cast, bio)
    imdbCache[cacheKey] = info
    info
}
