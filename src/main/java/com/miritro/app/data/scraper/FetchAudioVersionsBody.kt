/*
 * Finds the audio or language versions of a title on the search service and gives each one a
 * label. fetchAudioVersionsBody cleans the title, checks MovieboxEngine.audioVersionsCache and
 * gets a token through ensureToken. It then posts one search for a page of up to ten results and
 * filters them by base title. The title and detail path of each result that passes go to
 * audioVersionType for its label. The cache is written only when at least one version was found,
 * so a search that finds nothing runs again on the next call.
 */
package com.miritro.app.data.scraper

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// Searches by the cleaned title and keeps one result per audio/language version whose base title matches.
suspend fun fetchAudioVersionsBody(title: String): List<MovieboxAudioVersion> {
    val cleanTitle = MovieboxEngine.cleanSearchQuery(title)
    // A title that cleans to blank returns an empty list without a cache lookup or a network call.
    if (cleanTitle.isBlank()) return emptyList()
    val cacheKey = cleanTitle.lowercase()
    // An empty cached list is ignored, and the code falls through to a fresh search.
    MovieboxEngine.audioVersionsCache[cacheKey]?.let { if (it.isNotEmpty()) return it }

    val token = MovieboxEngine.ensureToken()
    val results = mutableListOf<MovieboxAudioVersion>()
    try {
        val body = JSONObject().apply {
            put("keyword", cleanTitle)
            put("page", 1)
            put("perPage", 10)
        }.toString()
        val request = Request.Builder()
            .url("https://h5-api.aoneroom.com/wefeed-h5api-bff/subject/search")
            .header(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/148.0.0.0 Safari/537.36"
            )
            .header("Referer", "https://moviebox.ph/")
            .header("Origin", "https://moviebox.ph")
            .header("Authorization", if (token.isNotEmpty()) "Bearer $token" else "")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        val response = MovieboxEngine.client.newCall(request).execute()
        // A non-success status returns an empty list and leaves the cache unchanged.
        if (!response.isSuccessful) {
            return emptyList()
        }

        // A missing body becomes an empty string, which JSONObject rejects with an exception, so
        // the catch below returns an empty list.
        val json = JSONObject(response.body?.string() ?: "")
        val data = json.optJSONObject("data")
        // Results are read from "items", and from "list" when "items" is absent.
        val items = data?.optJSONArray("items") ?: data?.optJSONArray("list")
        if (items == null || items.length() == 0) {
            return emptyList()
        }

        val seenTypes = mutableSetOf<String>()
        val baseTitle = MovieboxEngine.getBaseTitle(title)
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val showTitle = item.optString("title", "")
            val subjectId = item.optString("subjectId", "")
            val path = item.optString("detailPath", "")
            if (MovieboxEngine.isTrailerOrTeaser(showTitle)) continue
            if (MovieboxEngine.isTrailerOrTeaser(path)) continue
            if (subjectId.isEmpty() || path.isEmpty()) continue
            val itemBaseTitle = MovieboxEngine.getBaseTitle(showTitle)
            // When the requested title has a blank base title, every result passes this check.
            if (baseTitle.isNotBlank() && itemBaseTitle != baseTitle) continue

            val versionType = audioVersionType(showTitle, path)
            // Only the first result for each label is kept, so search order decides which item
            // stands for a version; a second Hindi result is dropped.
            if (seenTypes.add(versionType)) {
                results.add(MovieboxAudioVersion(versionType, subjectId, path, showTitle))
            }
        }
        if (results.isNotEmpty()) MovieboxEngine.audioVersionsCache[cacheKey] = results
    } catch (e: Exception) {
        // Any failure, including a parse error, discards the partial results and returns an empty
        // list without caching.
        return emptyList()
    }
    return results
}

/** The audio version a result's title and detail path name. */
internal fun audioVersionType(title: String, path: String): String {
    val lower = title.lowercase()
    val lowerPath = path.lowercase()
    // Branches are checked from the top and the first match wins, so title "X [Hindi]" with path
    // "x-korean" gives Hindi Dubbed. Indian languages need a path token bounded by hyphens, while
    // Japanese, Korean and Spanish match anywhere in the path. Path "film-tamil" ends with
    // "-tamil" and gives Tamil Dubbed, and anything unmatched is English (Original).
    return when {
        lower.contains("[hindi]")   || lowerPath.contains("-hindi-")     || lowerPath.endsWith("-hindi")     -> "🇮🇳 Hindi Dubbed"
        lower.contains("[tamil]")   || lowerPath.contains("-tamil-")     || lowerPath.endsWith("-tamil")     -> "🇮🇳 Tamil Dubbed"
        lower.contains("[telugu]")  || lowerPath.contains("-telugu-")    || lowerPath.endsWith("-telugu")    -> "🇮🇳 Telugu Dubbed"
        lower.contains("[bengali]") || lowerPath.contains("-bengali-")   || lowerPath.endsWith("-bengali")   -> "🇮🇳 Bengali Dubbed"
        lower.contains("[malayalam]") || lowerPath.contains("-malayalam-") || lowerPath.endsWith("-malayalam") -> "🇮🇳 Malayalam Dubbed"
        lower.contains("[kannada]") || lowerPath.contains("-kannada-")   || lowerPath.endsWith("-kannada")   -> "🇮🇳 Kannada Dubbed"
        lower.contains("[japanese]") || lowerPath.contains("japanese")                                        -> "🇯🇵 Japanese"
        lower.contains("[korean]")  || lowerPath.contains("korean")                                           -> "🇰🇷 Korean"
        lower.contains("[spanish]") || lowerPath.contains("spanish")                                          -> "🇪🇸 Spanish"
        else                                                                                                   -> "🌐 English (Original)"
    }
}
