/*
 * Fetches related-video suggestions for a video id from the YouTube web watch-next endpoint and
 * turns them into SongItem entries. It builds a JSON request with a WEB client context, adds
 * visitor data from getVisitorData when there is any, and posts it through the repository's shared
 * client. It then walks the secondaryResults list, reading each entry as either a lockupViewModel
 * or a compactVideoRenderer. Entries are filtered by duration, a title blacklist and duplicate id,
 * and titles are stripped of promotional suffixes. A network or parse failure yields an empty list
 * rather than an exception.
 */
package com.miritro.app.data.repository

import android.util.Log
import com.miritro.app.data.model.SongItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

 /**
  * Runs on the IO dispatcher because the OkHttp call below uses blocking execute().
  */
 suspend fun MusicRepository.loadYouTubeSuggestions(videoId: String): List<SongItem> = withContext(Dispatchers.IO) {
        // A blank or whitespace-only id returns an empty list before any network request is made.
        if (videoId.trim().isBlank()) return@withContext emptyList()
        try {
            // When this is blank, both the body's visitorData field and the X-Goog-Visitor-Id
            // header are left out, so the two stay consistent.
            val visitorData = getVisitorData()
            val url = "https://www.youtube.com/youtubei/v1/next"
            val bodyJson = JSONObject().apply {
                put("context", JSONObject().apply {
                    put("client", JSONObject().apply {
                        put("clientName", "WEB")
                        put("clientVersion", "2.20240101.00.00")
                        put("hl", "en")
                        put("gl", "IN")
                        if (visitorData.isNotBlank()) {
                            put("visitorData", visitorData)
                        }
                    })
                })
                put("videoId", videoId.trim())
            }
            val reqBody = bodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val requestBuilder = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .header("Content-Type", "application/json")
                .header("Origin", "https://www.youtube.com")
            
            if (visitorData.isNotBlank()) {
                requestBuilder.header("X-Goog-Visitor-Id", visitorData)
            }
            
            val response = client.newCall(requestBuilder.post(reqBody).build()).execute()
            // A non-2xx status or a missing body gives an empty list and does not throw.
            if (!response.isSuccessful) return@withContext emptyList()
            val bodyStr = response.body?.string() ?: return@withContext emptyList()
            
            val json = JSONObject(bodyStr)
            // If any level of this path is missing, the fallback empty array makes the loop run
            // zero times and the result is an empty list.
            val contents = json.optJSONObject("contents")
                ?.optJSONObject("twoColumnWatchNextResults")
                ?.optJSONObject("secondaryResults")
                ?.optJSONObject("secondaryResults")
                ?.optJSONArray("results") ?: JSONArray()

            val suggestions = mutableListOf<SongItem>()
            // Seeded with the requested id so the current video never appears in its own
            // suggestions; accepted ids are added later so repeats are skipped.
            val addedIds = mutableSetOf(videoId.trim())
            
            for (i in 0 until contents.length()) {
                val item = contents.optJSONObject(i) ?: continue
                var videoIdRet = ""
                var title = ""
                var artist = "Original Artist"
                var thumb = ""
                // The lockup branch never sets duration, so lockup items always keep this default
                // and count as 210 seconds.
                var duration = "03:30"

                val lockup = item.optJSONObject("lockupViewModel")
                if (lockup != null) {
                    videoIdRet = lockup.optString("contentId")
                    val metadata = lockup.optJSONObject("metadata")?.optJSONObject("lockupMetadataViewModel")
                    title = metadata?.optJSONObject("title")?.optString("content") ?: ""
                    val metadataRows = metadata?.optJSONObject("metadata")?.optJSONObject("contentMetadataViewModel")
                        ?.optJSONArray("metadataRows") ?: JSONArray()
                    if (metadataRows.length() > 0) {
                        val parts = metadataRows.optJSONObject(0)?.optJSONArray("parts") ?: JSONArray()
                        artist = if (parts.length() > 0) {
                            // The artist is the text of the first part of the first metadata row;
                            // missing rows or parts keep the default.
                            parts.optJSONObject(0)?.optString("text") ?: "Original Artist"
                        } else {
                            "Original Artist"
                        }
                    }
                    val thumbs = lockup.optJSONObject("image")?.optJSONObject("thumbnailViewModel")?.optJSONArray("thumbnails") ?: JSONArray()
                    if (thumbs.length() > 0) {
                        // Takes the last entry of the thumbnails array; an empty array leaves
                        // thumb blank, so the hqdefault fallback is used below.
                        thumb = thumbs.optJSONObject(thumbs.length() - 1)?.optString("url") ?: ""
                    }
                }

                // Runs after the lockup branch, so if an item had both shapes the compact values
                // would overwrite the lockup ones.
                val compact = item.optJSONObject("compactVideoRenderer")
                if (compact != null) {
                    videoIdRet = compact.optString("videoId")
                    val titleObj = compact.optJSONObject("title")
                    val runs = titleObj?.optJSONArray("runs") ?: JSONArray()
                    val sb = StringBuilder()
                    for (r in 0 until runs.length()) {
                        sb.append(runs.optJSONObject(r)?.optString("text") ?: "")
                    }
                    // The title joins all text runs and falls back to simpleText only when the
                    // joined runs are blank.
                    title = sb.toString().ifBlank { titleObj?.optString("simpleText") ?: "" }
                    
                    val bylineRuns = compact.optJSONObject("shortBylineText")?.optJSONArray("runs") ?: JSONArray()
                    val bb = StringBuilder()
                    for (r in 0 until bylineRuns.length()) {
                        bb.append(bylineRuns.optJSONObject(r)?.optString("text") ?: "")
                    }
                    artist = bb.toString().ifBlank { "Original Artist" }
                    
                    val durStr = compact.optJSONObject("lengthText")?.optString("simpleText")
                    // optString returns an empty string, not null, when lengthText exists without
                    // simpleText; "" then splits into one part, and seconds stays at 210.
                    if (durStr != null) duration = durStr
                    
                    val thumbs = compact.optJSONObject("thumbnail")?.optJSONArray("thumbnails") ?: JSONArray()
                    if (thumbs.length() > 0) {
                        thumb = thumbs.optJSONObject(thumbs.length() - 1)?.optString("url") ?: ""
                    }
                }

                // Keep full songs only, and filter out compilations/jukeboxes/mashups
                if (videoIdRet.isNotBlank() && !addedIds.contains(videoIdRet) && title.isNotBlank()) {
                    // Duration limit to exclude jukeboxes (> 7.5 min)
                    val parts = duration.split(":")
                    // For example, "4:15" gives 4*60+15 = 255 and "1:02:00" gives 3720. An
                    // unparseable field falls back to 3 minutes or 30 seconds.
                    var seconds = 210 // Default safe value
                    if (parts.size == 2) {
                        seconds = (parts[0].toIntOrNull() ?: 3) * 60 + (parts[1].toIntOrNull() ?: 30)
                    } else if (parts.size == 3) {
                        seconds = (parts[0].toIntOrNull() ?: 0) * 3600 + (parts[1].toIntOrNull() ?: 3) * 60 + (parts[2].toIntOrNull() ?: 30)
                    }

                    // 450 seconds is 7:30, so "7:30" is kept and "7:31" (451) is dropped.
                    if (seconds > 450) continue // Exclude anything over 7.5 minutes

                    val blacklist = listOf("jukebox", "full album", "non stop", "all songs", "mashup", "compilation", "collection", "1 hour", "2 hour", "whatsapp status")
                    val titleLower = title.lowercase()
                    // Plain substring match on the lowercased title, so "Romantic MASHUP" or "Top
                    // 10 All Songs" is skipped.
                    if (blacklist.any { titleLower.contains(it) }) continue

                    // Clean the title
                    var cleanTitle = title.replace(Regex("(?i)\\|.*$"), "")
                                          .replace(Regex("(?i)\\(Official.*?Video\\)"), "")
                                          .replace(Regex("(?i)\\[Official.*?Video\\]"), "")
                                          .replace(Regex("(?i)\\(Full Song\\)"), "")
                                          .replace(Regex("(?i)\\(Lyrical.*?\\)"), "")
                                          .trim()
                    // If cleaning removes everything, as when the title starts with "|", the raw
                    // title is kept instead.
                    if (cleanTitle.isBlank()) cleanTitle = title

                    // The id is recorded only after all filters pass, so rejected ids are not kept
                    // in the set.
                    addedIds.add(videoIdRet)
                    // The id gets a "yt_" prefix and streamUrl is empty; artwork falls back to a
                    // thumbnail URL built from the video id.
                    suggestions.add(
                        SongItem(
                            id = "yt_$videoIdRet",
                            title = cleanTitle,
                            artist = artist,
                            album = "Suggested for You",
                            duration = duration,
                            durationSeconds = seconds,
                            language = "Hindi",
                            artworkUrl = thumb.ifBlank { "https://i.ytimg.com/vi/$videoIdRet/hqdefault.jpg" },
                            streamUrl = "",
                            quality = "320kbps HD",
                            source = "youtube",
                            videoId = videoIdRet
                        )
                    )
                }
            }
            Log.d("MusicRepository", "Fetched ${suggestions.size} real YouTube suggestions for ${videoId.trim()}")
            return@withContext suggestions
        } catch (e: Exception) {
            // Any exception, including a JSON parse error or an I/O failure, is logged and turned
            // into an empty list.
            Log.e("MusicRepository", "Error fetching YouTube suggestions for $videoId: ${e.message}")
            return@withContext emptyList()
        }
    }
