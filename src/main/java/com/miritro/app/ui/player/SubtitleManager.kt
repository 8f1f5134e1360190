/*
 * Turns backend subtitle data into timed cues for the player. fetchAvailableSubtitles asks a list
 * endpoint for a title and maps each JSON entry to an OnlineSubtitleOption, and fetchCues
 * downloads one subtitle's text by its sub_id and passes it to parseSrt. Both fetches run on the
 * IO dispatcher and turn any failure into an empty list. They store only non-empty results in
 * in-memory maps, so a failed or empty lookup is tried again on the next call.
 */
package com.miritro.app.ui.player

import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Fetches subtitle lists and subtitle content from the backend and parses SRT content into cues.
 */
object SubtitleManager {
    /**
     * Both fetches share this client, and its timeouts bound how long a stalled request holds an
     * IO thread before the empty-list fallback.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * This is read on every access rather than stored, so each request uses whatever
     * AppUpdateManager.BACKEND_URL holds at call time.
     */
    private val BACKEND_URL: String
        get() = AppUpdateManager.BACKEND_URL

    /**
     * This is stripped from each text line of a cue before the lines are joined.
     */
    private val tagPattern = Pattern.compile("")

    /**
     * parseSrt tries this on each line of a block in turn, and the first match is taken as the
     * timing line, with groups 1 and 2 read as start and end.
     */
    private val timestampPattern = Pattern.compile("")

    // In-memory caches keyed by normalized query and by subtitle id
    private val cueCache = mutableMapOf<String, List<SubtitleCue>>()
    /**
     * This map is keyed by the lowercased cleaned title, so titles that differ only in case share
     * an entry, and nothing here ever clears either map.
     */
    private val listCache = mutableMapOf<String, List<OnlineSubtitleOption>>()

    /**
     * A block is dropped if it has fewer than two lines, no timing line, no text left after
     * stripping, or an end time not after its start. The result is sorted by start time, so cues
     * given out of order still come back in ascending order.
     */
    fun parseSrt(srtContent: String): List<SubtitleCue> {
        if (srtContent.isBlank()) return emptyList()

        // Line endings are normalized to \n first, so the split on blank lines also works for CRLF
        // and bare-CR text.
        val cleanContent = srtContent.replace("", "").replace("\r\n", "\n").replace("\r", "\n")
        val blocks = cleanContent.split("\n\n")
        val cues = mutableListOf<SubtitleCue>()

        for (block in blocks) {
            val lines = block.trim().split("\n")
            // A cue needs at least a timing line plus one text line.
            if (lines.size < 2) continue

            // Find timestamp line
            var timestampMatcher: Matcher? = null
            var timestampLineIndex = -1
            for (i in lines.indices) {
                val matcher = timestampPattern.matcher(lines[i])
                if (matcher.find()) {
                    timestampMatcher = matcher
                    timestampLineIndex = i
                    break
                }
            }

            if (timestampMatcher != null && timestampMatcher.group(1) != null && timestampMatcher.group(2) != null) {
                val startTimeStr = timestampMatcher.group(1)!!
                val endTimeStr = timestampMatcher.group(2)!!

                val startMs = parseTimestampToMs(startTimeStr)
                val endMs = parseTimestampToMs(endTimeStr)

                // Text content lines follow the timestamp line; tags are stripped per line
                val textLines = mutableListOf<String>()
                // Only lines after the timing line are kept as text, so a cue index above it is
                // skipped.
                for (i in (timestampLineIndex + 1) until lines.size) {
                    val cleanedLine = lines[i].trim()
                    if (cleanedLine.isNotEmpty()) {
                        textLines.add(tagPattern.matcher(cleanedLine).replaceAll("").trim())
                    }
                }

                val cleanedText = textLines.joinToString("\n").trim()

                // A timestamp that fails to parse counts as 0, so a bad start with a valid end
                // still passes this check.
                if (cleanedText.isNotEmpty() && endMs > startMs) {
                    cues.add(SubtitleCue(startMs, endMs, cleanedText))
                }
            }
        }

        return cues.sortedBy { it.startMs }
    }

    /**
     * The parts are read as hours, minutes and seconds, and the seconds part is split again for
     * its fraction. Any split that is not exactly three parts, and any non-numeric field, gives 0.
     */
    private fun parseTimestampToMs(ts: String): Long {
        try {
            val clean = ts.replace(',', '.')
            val parts = clean.split(*charArrayOf())
            if (parts.size == 3) {
                val hours = parts[0].toLong()
                val minutes = parts[1].toLong()
                val secParts = parts[2].split(*charArrayOf())
                val seconds = secParts[0].toLong()
                val millis = if (secParts.size > 1) {
                    // The fraction is padded or cut to three digits, so "5" becomes 500 ms and
                    // "1234" becomes 123 ms.
                    secParts[1].padEnd(3, '0').take(3).toLong()
                } else 0L

                // For example, 1 h, 2 min, 3 s and 45 ms give 3600000 + 120000 + 3000 + 45 =
                // 3723045.
                return (hours * 3600000) + (minutes * 60000) + (seconds * 1000) + millis
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0L
    }

    /**
     * The cleaned title keeps its case when URL-encoded into the query, and only the cache key is
     * lowercased.
     */
    suspend fun fetchAvailableSubtitles(title: String): List<OnlineSubtitleOption> = withContext(Dispatchers.IO) {
        val cleanTitle = title.replace(Regex(""), "").trim()
        val cacheKey = cleanTitle.lowercase()

        // A cache hit returns without any network call.
        if (listCache.containsKey(cacheKey)) {
            return@withContext listCache[cacheKey]!!
        }

        try {
            val encodedTitle = URLEncoder.encode(cleanTitle, "UTF-8")
            val url = "$BACKEND_URL/api/subtitles/list?query=$encodedTitle"
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "MiriTro/3.6.5")
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // A missing body becomes an empty string, which JSONObject rejects with an
                // exception that the catch below absorbs.
                val body = response.body?.string() ?: ""
                val json = JSONObject(body)
                val arr = json.optJSONArray("subtitles")
                if (arr != null) {
                    val list = mutableListOf<OnlineSubtitleOption>()
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        // Missing fields get defaults: language falls back to Unknown, sub_id to
                        // empty (which fetchCues refuses), and name to the language.
                        list.add(
                            OnlineSubtitleOption(
                                obj.optString("language", "Unknown"),
                                obj.optString("sub_id", ""),
                                obj.optString("name", obj.optString("language", "Unknown"))
                            )
                        )
                    }
                    // An empty list is not cached, so the next call queries again.
                    if (list.isNotEmpty()) {
                        listCache[cacheKey] = list
                        return@withContext list
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return@withContext emptyList()
    }

    /**
     * A blank id returns at once, and a cached id skips the download.
     */
    suspend fun fetchCues(subId: String): List<SubtitleCue> = withContext(Dispatchers.IO) {
        if (subId.isBlank()) return@withContext emptyList()

        if (cueCache.containsKey(subId)) {
            return@withContext cueCache[subId]!!
        }

        try {
            val encodedId = URLEncoder.encode(subId, "UTF-8")
            val url = "$BACKEND_URL/api/subtitles/content?sub_id=$encodedId"
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "MiriTro/3.6.5")
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val content = response.body?.string() ?: ""
                // The response body is taken as raw SRT text, and an empty parse is neither cached
                // nor returned as cues.
                val cues = parseSrt(content)
                if (cues.isNotEmpty()) {
                    cueCache[subId] = cues
                    return@withContext cues
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return@withContext emptyList()
    }
}
