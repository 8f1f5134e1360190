/*
 * Runs a text search against YouTube's Innertube search endpoint and turns the returned video
 * entries into SongItem records for MusicRepository. The one extension function posts a WEB client
 * context with the query. It then walks contents, twoColumnSearchResultsRenderer,
 * sectionListRenderer and itemSectionRenderer down to each videoRenderer, reading its title,
 * duration, owner, badges and view count. Each candidate must pass length, keyword, popularity and
 * duplicate filters before its language and album are inferred from the text. Visitor data is read
 * from MusicRepository at the start and written back when the response carries a newer value, and
 * any failure yields an empty list.
 */
package com.miritro.app.data.repository

import android.util.Log
import com.miritro.app.data.model.SongItem
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Results keep the response order. A query that is blank after trimming returns an empty list
 * without any network call.
 */
internal suspend fun MusicRepository.loadYouTubeSearch(query: String): List<SongItem> {
    val cleanQuery = query.trim()
    if (cleanQuery.isBlank()) return emptyList()

    return try {
        // Read once and sent in two places: inside the JSON client context and as the
        // X-Goog-Visitor-Id header. A blank value leaves both out.
        val visitorData = MusicRepository.getVisitorData()
        
        val jsonBody = JSONObject()
        val contextObj = JSONObject()
        val clientObj = JSONObject()
        clientObj.put("clientName", "WEB")
        clientObj.put("clientVersion", "2.20240101.00.00")
        if (visitorData.isNotBlank()) {
            clientObj.put("visitorData", visitorData)
        }
        // Locale fields make the search results region-specific (India)
        clientObj.put("hl", "en")
        clientObj.put("gl", "IN")
        contextObj.put("client", clientObj)
        
        jsonBody.put("context", contextObj)
        jsonBody.put("query", cleanQuery)

        // The body sent has the shape {"context":{"client":{...}},"query":"<trimmed query>"}.
        val requestBody = jsonBody.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        val requestBuilder = Request.Builder()
            .url("https://www.youtube.com/youtubei/v1/search")
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            .header("Origin", "https://www.youtube.com")
            
        if (visitorData.isNotBlank()) {
            requestBuilder.header("X-Goog-Visitor-Id", visitorData)
        }

        // execute() blocks until the response arrives, and an IOException falls through to the
        // catch below. A non-2xx status returns empty without reading the body.
        val response = MusicRepository.client.newCall(requestBuilder.post(requestBody).build()).execute()
        if (!response.isSuccessful) return emptyList()

        // A null body also gives an empty list. Text that is not JSON makes the JSONObject
        // constructor throw, which the catch below handles.
        val responseBody = response.body?.string() ?: return emptyList()
        val rootJson = JSONObject(responseBody)

        // Refresh visitorData dynamically
        val responseContext = rootJson.optJSONObject("responseContext")
        val updatedVisitor = responseContext?.optString("visitorData")
        if (!updatedVisitor.isNullOrBlank()) {
            // Stores the server's newer visitor data in the shared MusicRepository field. A
            // missing or blank value leaves the previous one in place.
            MusicRepository.cachedVisitorData = updatedVisitor
        }

        val contents = rootJson.optJSONObject("contents")
        val twoCol = contents?.optJSONObject("twoColumnSearchResultsRenderer")
        val primaryC = twoCol?.optJSONObject("primaryContents")
        val sectionList = primaryC?.optJSONObject("sectionListRenderer")
        // Every step of this chain uses opt calls, so a missing level produces an empty array and
        // the loops add nothing.
        val sectionContents = sectionList?.optJSONArray("contents") ?: JSONArray()

        val songs = mutableListOf<SongItem>()

        // Sections without an itemSectionRenderer, and items without a videoRenderer or a
        // non-blank videoId, are skipped, so only plain video entries can become songs.
        for (i in 0 until sectionContents.length()) {
            val section = sectionContents.optJSONObject(i) ?: continue
            val itemSection = section.optJSONObject("itemSectionRenderer") ?: continue
            val items = itemSection.optJSONArray("contents") ?: continue

            for (j in 0 until items.length()) {
                val videoItem = items.optJSONObject(j) ?: continue
                val videoRenderer = videoItem.optJSONObject("videoRenderer") ?: continue

                val videoId = videoRenderer.optString("videoId")
                if (videoId.isBlank()) continue

                // Parse Title
                val titleObj = videoRenderer.optJSONObject("title")
                val titleRuns = titleObj?.optJSONArray("runs") ?: JSONArray()
                val titleBuilder = StringBuilder()
                // Title runs are joined in order. A run with no text adds nothing, and an
                // all-blank title drops the video.
                for (k in 0 until titleRuns.length()) {
                    titleBuilder.append(titleRuns.optJSONObject(k)?.optString("text") ?: "")
                }
                val cleanTitle = titleBuilder.toString().trim()
                if (cleanTitle.isBlank()) continue

                // Parse Length (duration)
                val lengthText = videoRenderer.optJSONObject("lengthText")?.optString("simpleText") ?: "03:30"
                val lengthParts = lengthText.split(":")
                // With no lengthText the default "03:30" gives 210 seconds. "4:05" gives 4*60+5 =
                // 245, and "1:02:10" gives 3600+120+10 = 3730, which the 450-second cutoff then
                // rejects. An unparsable part falls back to the defaults shown.
                val durationSeconds = if (lengthParts.size == 2) {
                    (lengthParts[0].toIntOrNull() ?: 3) * 60 + (lengthParts[1].toIntOrNull() ?: 30)
                } else if (lengthParts.size == 3) {
                    (lengthParts[0].toIntOrNull() ?: 0) * 3600 + (lengthParts[1].toIntOrNull() ?: 3) * 60 + (lengthParts[2].toIntOrNull() ?: 30)
                } else {
                    210
                }

                // Aggressive filter: Skip YouTube compilations, jukeboxes, long mashups/albums, or remix/slowed tracks
                if (durationSeconds > 450) continue // Skip anything longer than 7:30 minutes
                // Both keyword lists are plain substring tests on the lowercased title, so a word
                // such as "mashup" anywhere in the title removes the video.
                val lowTitle = cleanTitle.lowercase()
                val badKeywords = listOf("jukebox", "full album", "audio songs", "non stop", "all songs", "mashup", "compilation", "collection", "1 hour", "2 hour", "full audio")
                if (badKeywords.any { lowTitle.contains(it) }) continue

                val trashKeywords = listOf("whatsapp status", "status video", "slowed + reverb", "8d bass", "bass boosted", "nightcore", "ringtone")
                // Survivors are then stripped of everything from the first pipe onward and of
                // bracketed official-video, full-song and lyrical tags, so "Song (Official Music
                // Video)" becomes "Song".
                if (trashKeywords.any { lowTitle.contains(it) }) continue

                // Clean titles: "Saiyaara | Ek Deewane Ki Deewaniyat" -> "Saiyaara"
                val cleanTitleFinal = cleanTitle
                    .replace(Regex("(?i)\\|.*$"), "") // Cut off anything after |
                    .replace(Regex("(?i)\\(Official.*?Video\\)"), "")
                    .replace(Regex("(?i)\\[Official.*?Video\\]"), "")
                    .replace(Regex("(?i)\\(Full Song\\)"), "")
                    .replace(Regex("(?i)\\(Lyrical.*?\\)"), "")
                    .trim()

                // Parse Artist (Owner)
                val ownerTextObj = videoRenderer.optJSONObject("ownerText")
                val ownerRuns = ownerTextObj?.optJSONArray("runs") ?: JSONArray()
                val artistBuilder = StringBuilder()
                for (k in 0 until ownerRuns.length()) {
                    artistBuilder.append(ownerRuns.optJSONObject(k)?.optString("text") ?: "")
                }
                var cleanArtist = artistBuilder.toString()
                // An empty owner becomes "Original Artist", and that text then feeds the label and
                // language checks below.
                if (cleanArtist.isBlank()) cleanArtist = "Original Artist"

                // Filter: Check verified status badges
                val ownerBadges = videoRenderer.optJSONArray("ownerBadges") ?: JSONArray()
                var isVerified = false
                // A badge whose metadataBadgeRenderer style contains VERIFIED, in any case, marks
                // the channel verified, and the loop stops at the first match.
                for (k in 0 until ownerBadges.length()) {
                    val badgeStyle = ownerBadges.optJSONObject(k)?.optJSONObject("metadataBadgeRenderer")?.optString("style") ?: ""
                    if (badgeStyle.contains("VERIFIED", true)) {
                        isVerified = true
                        break
                    }
                }

                // Filter: Is it a verified musical label or popular artist channel match?
                val lowerArtist = cleanArtist.lowercase()
                val majorLabels = listOf("t-series", "sony music", "zee music", "tips", "saregama", "yrf", "speed records", "aditya music", "white hill music", "desi music factory", "vyrl", "universal music", "warner music", "lahari music", "eros now", "drj records", "svf", "geet mp3")
                // Substring test against a fixed list of lowercase label names, so a channel name
                // that merely contains one of them counts as a label.
                val isMajorLabel = majorLabels.any { lowerArtist.contains(it) }

                // Parse views count text: e.g. "45M views" or "1.2M views"
                val viewCountTextObj = videoRenderer.optJSONObject("viewCountText")
                val viewCountText = viewCountTextObj?.optString("simpleText") ?: ""
                val hasMillionViews = viewCountText.contains("M views") || viewCountText.contains("K views")

                // The 50,000-view floor applies only when the channel is neither verified nor a
                // label, the text has no "M views" or "K views", and view text exists. Digits are
                // pulled out, so "12,345 views" becomes 12345 and the video is skipped. A video
                // with no view text always passes.
                if (!isVerified && !isMajorLabel && !hasMillionViews && viewCountText.isNotBlank()) {
                    val viewsStr = viewCountText.replace(Regex("[^0-9]"), "")
                    val viewsValue = viewsStr.toLongOrNull() ?: 0L
                    if (viewsValue < 50000) continue // skip small unofficial YouTube uploads
                }

                // Skip titles that normalize to one already in the list
                val cleanKey = cleanTitleFinal.lowercase().replace(Regex("[^a-z0-9]"), "")
                // The key keeps only a-z and 0-9 after lowercasing, so "Tum Hi Ho!" and "tum hi
                // ho" match, and the later one is dropped.
                if (songs.any { it.title.lowercase().replace(Regex("[^a-z0-9]"), "") == cleanKey }) continue

                // Clean views string text: convert long view string into clean short text e.g. "45M views"
                val parsedViewsText = if (viewCountText.isNotBlank()) {
                    // Only the digits are kept: "12,345,678 views" becomes "12M views" and "45,600
                    // views" becomes "45K views". Text such as "1.2M views" gives 12, which is
                    // under 1000, so the original text is kept.
                    val d = viewCountText.replace(Regex("[^0-9]"), "").toLongOrNull()
                    if (d != null && d >= 1000000) {
                        "${d / 1000000}M views"
                    } else if (d != null && d >= 1000) {
                        "${d / 1000}K views"
                    } else {
                        viewCountText
                    }
                } else {
                    "45M views"
                }

                // The thumbnail URL is built from the video id alone, not read from the response.
                val thumbnailUrl = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg"
                
                // Extract album name from title if it has "(From ...)" or "(Film)"
                val albumMatch = Regex("(?i)\\b(?:from|film|movie)\\s*[:\"-]?\\s*[\"']?([^\"')\\]]+)").find(cleanTitle)
                // The regex runs on the uncleaned title. It finds the word from, film or movie,
                // skips an optional colon, dash or quote, and captures up to the next quote,
                // parenthesis or bracket: 'Song (From "Abc")' gives "Abc". No match or a blank
                // capture gives "Studio Master".
                val albumName = albumMatch?.groupValues?.get(1)?.trim().takeIf { !it.isNullOrBlank() } ?: "Studio Master"

                // Infer language from title and artist
                val isBhojpuriLang = cleanQuery.contains("bhojpuri", true) || cleanTitle.contains("bhojpuri", true) || 
                                   listOf("pawan", "khesari", "shilpi", "manoj tiwari", "nirahua", "ritesh pandey", "kallu", "neelkamal").any { cleanArtist.contains(it, true) }
                val isPunjabiLang = cleanQuery.contains("punjabi", true) || cleanTitle.contains("punjabi", true) || 
                                  listOf("diljit", "sidhu", "karan aujla", "ap dhillon", "honey singh", "shubh", "b praak", "guru randhawa", "jass manak", "hardy sandhu").any { cleanArtist.contains(it, true) }
                val isHaryanviLang = cleanQuery.contains("haryanvi", true) || cleanTitle.contains("haryanvi", true) || 
                                   listOf("renuka", "gulzaar", "masoom", "sapna", "sumit goswami", "raju punjabi", "diler").any { cleanArtist.contains(it, true) }
                val isEnglishLang = cleanQuery.contains("english", true) || cleanQuery.contains("pop", true) || 
                                  listOf("weeknd", "ed sheeran", "post malone", "bruno mars", "alan walker", "justin bieber", "chainsmokers", "dua lipa").any { cleanArtist.contains(it, true) }

                // The order of the cases settles overlaps: a title matching both Bhojpuri and
                // Punjabi hints is tagged Bhojpuri. Query words count too, so a query containing
                // "punjabi" tags every result Punjabi unless a Bhojpuri hint also matched.
                val computedLang = when {
                    isBhojpuriLang -> "Bhojpuri"
                    isPunjabiLang -> "Punjabi"
                    isHaryanviLang -> "Haryanvi"
                    isEnglishLang -> "English"
                    else -> "Hindi"
                }

                // The id gets a "yt_" prefix. The title falls back to the uncleaned text if
                // cleaning emptied it, as with a title that starts with a pipe. The duration keeps
                // the raw text, or "03:30" when it is missing.
                songs.add(
                    SongItem(
                        id = "yt_$videoId",
                        title = cleanTitleFinal.ifBlank { cleanTitle },
                        artist = cleanArtist,
                        album = albumName,
                        duration = lengthText,
                        durationSeconds = durationSeconds,
                        language = computedLang,
                        artworkUrl = thumbnailUrl,
                        quality = "320kbps HD",
                        viewsCount = parsedViewsText,
                        source = "youtube",
                        videoId = videoId
                    )
                )
            }
        }
        songs
    } catch (e: Exception) {
        // The catch covers network, JSON and regex errors and logs only the message. Because it
        // returns an empty list, callers cannot tell a failure from a search with no results.
        Log.e("MusicRepository", "YouTube Innertube error: ${e.message}")
        emptyList()
    }
}
