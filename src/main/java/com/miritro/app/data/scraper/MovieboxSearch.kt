/*
 * Runs a keyword search against a remote search endpoint and turns its JSON reply into MediaItem
 * entries. MovieboxEngine cleans the query and supplies a token. A 400 or 401 reply makes it drop
 * that token. Each result must pass a trailer filter, an OTT match and a completeness check, and
 * is then mapped with fixed placeholder fields. Failures inside the try give an empty list instead
 * of an exception.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.MediaItem
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Searches Moviebox and maps the results to media items.
 */
suspend fun movieboxSearch(query: String): List<MediaItem> {
    val cleanQuery = MovieboxEngine.cleanSearchQuery(query)
    // A query that cleans down to blank text returns before any token or network work.
    if (cleanQuery.isBlank()) return emptyList()

    // This runs outside the try, so a failure here reaches the caller instead of becoming an empty
    // list.
    val token = MovieboxEngine.ensureToken()

    return try {
        // Only the first page of up to 15 results is requested.
        val body = JSONObject().apply {
            put("keyword", cleanQuery)
            put("page", 1)
            put("perPage", 15)
        }.toString()

        val request = Request.Builder()
            .url("https://h5-api.aoneroom.com/wefeed-h5api-bff/subject/search")
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/148.0.0.0 Safari/537.36")
            .header("Referer", "https://moviebox.ph/")
            .header("Origin", "https://moviebox.ph")
            .header("X-Client-Info", "{\"timezone\":\"Asia/Dhaka\"}")
            .header("X-Request-Lang", "en")
            .header("Authorization", if (token.isNotEmpty()) "Bearer $token" else "")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()

        // execute() blocks the calling thread, and this suspend function does not switch
        // dispatcher itself.
        val response = MovieboxEngine.client.newCall(request).execute()
        if (!response.isSuccessful) {
            // Only these two codes invalidate the token; other error codes leave it in place.
            if (response.code == 400 || response.code == 401) {
                MovieboxEngine.invalidateToken()
            }
            return emptyList()
        }

        // A missing body becomes an empty string, which JSONObject rejects, so control reaches the
        // catch and returns an empty list.
        val rawBody = response.body?.string() ?: ""
        val json = JSONObject(rawBody)
        val data = json.optJSONObject("data") ?: return emptyList()
        // Results are read from "items", falling back to "list".
        val results = data.optJSONArray("items") ?: data.optJSONArray("list") ?: return emptyList()

        val items = mutableListOf<MediaItem>()
        // "ott" counts as a word, not inside one ("Scott")
        val ottWord = Regex("\\bott\\b", RegexOption.IGNORE_CASE)
        for (i in 0 until results.length()) {
            val obj = results.getJSONObject(i)
            val title = obj.optString("title", "").trim()
            val subjectId = obj.optString("subjectId", "")
            val detailPath = obj.optString("detailPath", "")
            val poster = obj.optJSONObject("cover")?.optString("url", "") ?: ""
            val imdbRating = obj.optString("imdbRatingValue", "8.2")
            val releaseDate = obj.optString("releaseDate", "")
            // The year is the first four characters of releaseDate, so "2023-05-01" gives "2023",
            // and an empty date gives "2024".
            val year = releaseDate.take(4).ifEmpty { "2024" }
            val description = obj.optString("description", "")

            // A trailer or teaser marker in the title, path or description skips the item.
            if (MovieboxEngine.isTrailerOrTeaser(title) || MovieboxEngine.isTrailerOrTeaser(detailPath) ||
                MovieboxEngine.isTrailerOrTeaser(description)) {
                continue
            }

            // OTT results are kept only for OTT queries, and the other way round
            val query2 = ottWord.containsMatchIn(cleanQuery) || ottWord.containsMatchIn(query)
            val titleHasOtt = ottWord.containsMatchIn(title) || ottWord.containsMatchIn(detailPath)
            if (query2 != titleHasOtt) continue

            // Either subjectType 2 or "Season" in the title marks the item as a series.
            val isSeries = obj.optInt("subjectType", 0) == 2 || title.contains("Season", ignoreCase = true)
            val contentType = if (isSeries) "Series" else "Movie"

            // Items lacking a title, subjectId or detailPath are dropped silently.
            if (title.isNotEmpty() && subjectId.isNotEmpty() && detailPath.isNotEmpty()) {
                // targetUrl carries both subjectId and detailPath, so both are needed later to
                // open the item.
                val encodedId = "mb_$subjectId"
                items.add(
                    MediaItem(
                        id = encodedId,
                        title = title,
                        posterUrl = poster,
                        backdropUrl = poster,
                        rating = imdbRating,
                        year = year,
                        genres = listOf(contentType, "Action"),
                        isSeries = isSeries,
                        overview = "Watch $title in HD on MiriTro with high speed cloud streaming.",
                        sourceSite = "Miritro3",
                        targetUrl = "moviebox://$subjectId/$detailPath",
                        certificate = "U/A 16+",
                        duration = if (isSeries) "8 Episodes" else "2h 00m",
                        qualityBadge = "1080p FHD",
                        primaryGenre = "Action"
                    )
                )
            }
        }
        items
    } catch (e: Exception) {
        // Network and parsing exceptions are printed and swallowed.
        e.printStackTrace()
        emptyList()
    }
}
