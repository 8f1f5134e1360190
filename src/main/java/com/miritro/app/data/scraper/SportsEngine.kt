/*
 * Downloads sports match lists from three JSON feeds, turns each feed entry into a SportMatchItem
 * with per-language stream URLs, and keeps the result in a one-minute in-memory cache. getMatches
 * drives the flow: it tries the primary feed with its own parser first, then the DRM feed or, if
 * that download fails, the alternate feed, and reads both of these with the DRM parser. Each
 * parser builds a language-to-quality-to-URL map, picks a default URL from it with
 * pickDefaultStream, derives a category with normalizeCategory and returns the list through
 * sortMatches. The live and upcoming helpers filter the same result, and the two cache fields are
 * the only state kept between calls.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.SportMatchItem
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Held as a singleton, so the HTTP client and the cache are shared by every caller in the process.
 */
object SportsEngine {

    // OkHttpClient used to download the JSON match feeds
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * Feeds are tried in the order listed here, and the second and third are only fallbacks.
     */
    private const val PRIMARY_URL = "https://feed-primary.example/matches.json"
    private const val FALLBACK_DRM_URL = "https://feed-drm.example/matches.json"
    private const val FALLBACK_AJAZ_URL = "https://feed-alt.example/live_matches.json"

    // Runtime Cache for scraped/parsed matches
    private var cachedMatches: List<SportMatchItem> = emptyList()
    /**
     * Set only when a fetch yields a non-empty list; the initial 0 means the cache has never been
     * filled.
     */
    private var lastCacheTime: Long = 0
    /**
     * 60 * 1000 = 60000 ms.
     */
    private const val CACHE_DURATION_MS = 60 * 1000L // 1 minute refresh

    suspend fun getMatches(forceRefresh: Boolean = false): List<SportMatchItem> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // A cache hit needs all three conditions: filled at t, a call at t+59999 is served from
        // memory, and one at t+60000 refetches. An empty cache never counts as a hit, so while
        // every feed fails each call goes back to the network.
        if (!forceRefresh && cachedMatches.isNotEmpty() && (now - lastCacheTime) < CACHE_DURATION_MS) {
            return@withContext cachedMatches
        }

        // 1. Fetch from the primary feed (rich structure with auto-stream qualities)
        val kajjuJson = fetchUrl(PRIMARY_URL)
        // A null body or a body that parses to an empty list both fall through to the fallback
        // feeds.
        if (kajjuJson != null) {
            val matches = parseKajjuFeed(kajjuJson)
            if (matches.isNotEmpty()) {
                cachedMatches = matches
                // Uses now, captured before the downloads, so the cache age is counted from the
                // start of this fetch.
                lastCacheTime = now
                return@withContext matches
            }
        }

        // 2. Fallback to DRM Feed if the primary feed fails or returns empty
        val drmJson = fetchUrl(FALLBACK_DRM_URL)
        // The alternate feed is downloaded only when the DRM download returned null; a DRM body
        // that parses to nothing does not lead to it.
        val ajazJson = if (drmJson == null) fetchUrl(FALLBACK_AJAZ_URL) else null

        val fallbackJson = drmJson ?: ajazJson
        if (fallbackJson != null) {
            // Both fallback feeds are read with the same parser, so they must share the DRM field
            // layout.
            val matches = parseDrmFeed(fallbackJson)
            if (matches.isNotEmpty()) {
                cachedMatches = matches
                lastCacheTime = now
                return@withContext matches
            }
        }

        // Returns whatever was cached before, which may be older than one minute or empty on the
        // first run; lastCacheTime is left unchanged, so the next call tries the network again.
        return@withContext cachedMatches // Return previously cached if everything fails
    }

    /**
     * Blocks the calling thread; getMatches calls it inside the IO dispatcher.
     */
    private fun fetchUrl(url: String): String? {
        return try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) MiriTro/3.10")
                .header("Accept", "application/json, text/plain, */*")
                .build()
            
            // Can block for up to the 12 s connect timeout plus the 15 s read timeout.
            val response = client.newCall(request).execute()
            // Only 2xx responses yield a body, and any exception, timeouts included, becomes null,
            // so callers see HTTP errors and network failures the same way.
            if (response.isSuccessful) {
                response.body?.string()
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    // Parse the primary feed
    private fun parseKajjuFeed(jsonStr: String): List<SportMatchItem> {
        // Declared outside the try, so entries added before an exception are still returned,
        // sorted.
        val matches = mutableListOf<SportMatchItem>()
        try {
            val root = JSONObject(jsonStr)
            // A body without a "matches" array gives an empty result, which getMatches treats as a
            // failed feed.
            val matchesArray = root.optJSONArray("matches") ?: JSONArray()
            
            for (i in 0 until matchesArray.length()) {
                // Entries that are not objects are skipped, but the index i still feeds the
                // fallback id.
                val obj = matchesArray.optJSONObject(i) ?: continue
                
                // Core Meta Data extraction
                val id = obj.optString("match_id", obj.optString("id", i.toString()))
                val title = obj.optString("title", "").trim()
                // Falls back to the already-trimmed title when match_name is absent.
                val matchName = obj.optString("match_name", title).trim()
                val eventName = obj.optString("tournament", obj.optString("event_name", "")).trim()
                
                val team1 = obj.optString("team_1", "").trim()
                val team2 = obj.optString("team_2", "").trim()
                val team1Logo = obj.optString("team_1_flag", "")
                val team2Logo = obj.optString("team_2_flag", "")
                // Tries image, then banner, then src, each inner key only when the outer one is
                // absent.
                val coverImage = obj.optString("image", obj.optString("banner", obj.optString("src", "")))
                
                // Uppercased and trimmed, so a feed value of " live" compares equal to "LIVE" in
                // sortMatches and getLiveMatches.
                val status = obj.optString("status", "UPCOMING").uppercase().trim()
                val startTime = obj.optString("startTime", "")
                
                // Stream extraction with quality breakdown!
                val streamsMap = mutableMapOf<String, MutableMap<String, String>>()
                
                // Check if it's the rich "auto_streams" structure
                val autoStreams = obj.optJSONObject("auto_streams")
                // Expected shape: auto_streams maps a language to an object whose "streams" object
                // maps a quality label to a URL.
                if (autoStreams != null) {
                    val langKeys = autoStreams.keys()
                    while (langKeys.hasNext()) {
                        val lang = langKeys.next()
                        val streamObj = autoStreams.optJSONObject(lang) ?: continue
                        val streamsMapObj = streamObj.optJSONObject("streams") ?: continue
                        
                        val qualitiesMap = mutableMapOf<String, String>()
                        val qualityKeys = streamsMapObj.keys()
                        while (qualityKeys.hasNext()) {
                            val quality = qualityKeys.next()
                            val url = streamsMapObj.optString(quality, "")
                            // Blank URLs are dropped, and a language left with no URL is not added
                            // at all.
                            if (url.isNotBlank()) {
                                qualitiesMap[quality] = url
                            }
                        }
                        if (qualitiesMap.isNotEmpty()) {
                            // Uppercasing lets "hindi" match pickDefaultStream's "HINDI"; two keys
                            // differing only in case end up on the same entry, and the later one
                            // wins.
                            streamsMap[lang.uppercase()] = qualitiesMap
                        }
                    }
                }

                // If auto_streams is missing, fallback to legacy 'stream_link' or 'adfree_url'
                if (streamsMap.isEmpty()) {
                    val fallbackUrl = obj.optString("stream_link", obj.optString("adfree_url", ""))
                    if (fallbackUrl.isNotBlank()) {
                        // A single legacy URL is labelled 720p under DEFAULT, which is the first
                        // quality pickDefaultStream looks for.
                        streamsMap["DEFAULT"] = mutableMapOf("720p" to fallbackUrl)
                    }
                }

                // Order follows insertion into the map, that is, the order the feed's keys were
                // read.
                val languages = streamsMap.keys.toList()
                val defaultStream = pickDefaultStream(streamsMap)
                
                // Normalize category based on metadata fields
                val rawEventCategory = obj.optString("category", obj.optString("event_catagory", obj.optString("event_category", "")))
                val category = normalizeCategory(rawEventCategory, title, eventName)

                matches.add(
                    SportMatchItem(
                        id = id,
                        title = title,
                        matchName = matchName,
                        tournament = eventName,
                        category = category,
                        team1 = team1,
                        team2 = team2,
                        team1Flag = team1Logo,
                        team2Flag = team2Logo,
                        bannerUrl = coverImage,
                        status = status,
                        startTime = startTime,
                        languages = languages,
                        streamsByLanguage = streamsMap,
                        defaultStreamUrl = defaultStream
                    )
                )
            }
        } catch (e: Exception) {
            // Errors are only printed, and the partial list is still returned.
            e.printStackTrace()
        }
        return sortMatches(matches)
    }

    // Parse the secondary DRM feed
    private fun parseDrmFeed(jsonStr: String): List<SportMatchItem> {
        val matches = mutableListOf<SportMatchItem>()
        try {
            val root = JSONObject(jsonStr)
            val matchesArray = root.optJSONArray("matches") ?: JSONArray()
            
            for (i in 0 until matchesArray.length()) {
                val obj = matchesArray.optJSONObject(i) ?: continue
                
                // Unlike the primary parser, there is no "id" fallback; the array index is used
                // instead.
                val id = obj.optString("match_id", i.toString())
                val title = obj.optString("title", "").trim()
                val matchName = obj.optString("match_name", title).trim()
                val eventName = obj.optString("event_name", "").trim()
                
                val team1 = obj.optString("team_1", "").trim()
                val team2 = obj.optString("team_2", "").trim()
                val coverImage = obj.optString("src", "") // Image is taken from "src"
                
                val status = obj.optString("status", "UPCOMING").uppercase().trim()
                val startTime = obj.optString("startTime", "")
                
                // Only items from this parser carry a per-match user agent, with a built-in
                // default when the key is absent.
                val userAgent = obj.optString("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                
                val streamsMap = mutableMapOf<String, MutableMap<String, String>>()
                
                // Try the hex-encoded master playlist first
                val googleHlsHex = obj.optString("google_m3u8_hex", obj.optString("akamai_m3u8_hex", ""))
                if (googleHlsHex.isNotBlank()) {
                    // Try to decode and parse this Hex master playlist!
                    val decodedQualities = parseHexMasterPlaylist(googleHlsHex)
                    if (decodedQualities.isNotEmpty()) {
                        // Decoded variants have no language, so they go under DEFAULT.
                        streamsMap["DEFAULT"] = decodedQualities.toMutableMap()
                    }
                }
                
                if (streamsMap.isEmpty()) {
                    val fallbackUrl = obj.optString("adfree_url", obj.optString("dai_url", ""))
                    if (fallbackUrl.isNotBlank()) {
                        // Labelled 1080p, so pickDefaultStream misses 720p and then finds it on
                        // its second quality check.
                        streamsMap["DEFAULT"] = mutableMapOf("1080p" to fallbackUrl)
                    }
                }

                val languages = streamsMap.keys.toList()
                val defaultStream = pickDefaultStream(streamsMap)
                val rawEventCategory = obj.optString("category", obj.optString("event_category", ""))
                val category = normalizeCategory(rawEventCategory, title, eventName)

                matches.add(
                    SportMatchItem(
                        id = id,
                        title = title,
                        matchName = matchName,
                        tournament = eventName,
                        category = category,
                        team1 = team1,
                        team2 = team2,
                        bannerUrl = coverImage,
                        status = status,
                        startTime = startTime,
                        userAgent = userAgent,
                        languages = languages,
                        streamsByLanguage = streamsMap,
                        defaultStreamUrl = defaultStream
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sortMatches(matches)
    }

    // Decode hex-encoded M3U8 master playlist stream links to extract variant quality streams
    private fun parseHexMasterPlaylist(hexStr: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        try {
            // An odd-length string drops its last character.
            val count = hexStr.length / 2
            val data = ByteArray(count)
            for (i in 0 until count) {
                // A non-hex pair throws, and the catch returns an empty map, because no playlist
                // lines have been read yet.
                data[i] = hexStr.substring(i * 2, i * 2 + 2).toInt(16).toByte()
            }
            // Decodes with the platform default charset.
            val plainText = String(data)
            
            // Example decoded master playlist:
            // #EXTM3U
            // #EXT-X-STREAM-INF:BANDWIDTH=... RESOLUTION=1920x1080 ...
            // https://url/playlist.m3u8

            val lines = plainText.split("\n")
            // The label carries over to every later URL line until a recognised resolution changes
            // it; a URL before any stream-info line gets 720p.
            var currentRes = "720p"
            for (line in lines) {
                val sanitized = line.trim()
                if (sanitized.startsWith("#EXT-X-STREAM-INF")) {
                    // Example: an info line with 1920x1080, URL A, an info line with 1024x576,
                    // then URL B gives {1080p: B}, because the unmatched 1024x576 keeps 1080p and
                    // B overwrites A.
                    if (sanitized.contains("1920x1080")) currentRes = "1080p"
                    else if (sanitized.contains("1280x720")) currentRes = "720p"
                    else if (sanitized.contains("960x540")) currentRes = "540p"
                    else if (sanitized.contains("854x480") || sanitized.contains("640x480")) currentRes = "480p"
                    else if (sanitized.contains("640x360")) currentRes = "360p"
                    else if (sanitized.contains("426x240")) currentRes = "240p"
                } else if (sanitized.startsWith("http")) {
                    // Any line starting with http counts as a variant URL.
                    map[currentRes] = sanitized
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }

    /**
     * Languages are tried in order, and qualities within the first language found. Example:
     * {ENGLISH: {1080p: a, 720p: b}} returns b; {TAMIL: {240p: c}} matches no listed language and
     * returns c; an empty map returns "".
     */
    private fun pickDefaultStream(streamsMap: Map<String, Map<String, String>>): String {
        // Priority order: HINDI -> ENGLISH -> DEFAULT
        val prioritizedLangs = listOf("HINDI", "ENGLISH", "DEFAULT")
        
        for (lang in prioritizedLangs) {
            // A listed language that exists always returns, because the entries reaching here are
            // never empty, so later languages are not consulted.
            val qualities = streamsMap[lang] ?: continue
            // Inside language: prioritize 720p -> 1080p -> 540p -> 480p -> 360p
            val prioritizedQualities = listOf("720p", "1080p", "540p", "480p", "360p")
            
            for (q in prioritizedQualities) {
                val url = qualities[q]
                if (!url.isNullOrBlank()) return url
            }
            // If none of the preferred qualities match, pick the first available link
            if (qualities.isNotEmpty()) return qualities.values.first()
        }
        
        // Ultimate fallback: first available url
        return streamsMap.values.firstOrNull()?.values?.firstOrNull() ?: ""
    }

    /**
     * Matches substrings over the combined lowercase text, checking branches top to bottom.
     * Example: raw "", title "Final", event "FIFA World Cup" gives "Cricket", because the cricket
     * branch, which includes "world cup", is checked before football.
     */
    private fun normalizeCategory(rawCat: String, title: String, event: String): String {
        val full = "$rawCat $title $event".lowercase()
        
        return when {
            full.contains("cricket") || full.contains("t20") || full.contains("t10") || 
            full.contains("one day") || full.contains("trophy") || full.contains("shield") || 
            full.contains("ipl") || full.contains("cpl") || full.contains("hundred") ||
            full.contains("ilt20") || full.contains("super smash") || full.contains("ranji") ||
            full.contains("odi") || full.contains("test match") || full.contains("bbl") ||
            full.contains("psl") || full.contains("bpl") || full.contains("wpl") || 
            full.contains("icc") || full.contains("asia cup") || full.contains("world cup") ||
            full.contains("warriorz") || full.contains("vipers") || full.contains("capitals") ||
            full.contains("knight riders") || full.contains("giants") || full.contains("emirates") -> "Cricket"
            
            // "fc " needs a following space: an event "Chelsea FC" at the very end of the text
            // does not match, while a title "Chelsea FC vs Leeds" does.
            full.contains("football") || full.contains("soccer") || full.contains("laliga") ||
            full.contains("efl") || full.contains("super league") || full.contains("u20") ||
            full.contains("fc ") || full.contains("f.c.") -> "Football"
            
            full.contains("golf") -> "Golf"
            full.contains("basketball") || full.contains("nba") -> "Basketball"
            full.contains("kabaddi") -> "Kabaddi"
            full.contains("hockey") -> "Hockey"
            full.contains("tennis") -> "Tennis"
            // "f1" is a plain substring, so any text containing it is classed as Racing unless an
            // earlier branch matched.
            full.contains("racing") || full.contains("f1") || full.contains("formula") -> "Racing"
            else -> if (rawCat.isNotBlank()) rawCat.replaceFirstChar { it.uppercase() } else "Other Sports"
        }
    }

    // Sort order: Status priority (LIVE first), then Cricket first, then by start time
    private fun sortMatches(matches: List<SportMatchItem>): List<SportMatchItem> {
        // Sorting is stable, and startTime is compared as plain text, so the time order holds only
        // if the feeds use a format that sorts lexically.
        return matches.sortedWith(
            compareByDescending<SportMatchItem> { it.status == "LIVE" }
                .thenByDescending { it.category == "Cricket" }
                .thenBy { it.startTime }
        )
    }

    /**
     * Uses the default forceRefresh of false, so it may be served from the cache.
     */
    suspend fun getLiveMatches(): List<SportMatchItem> {
        return getMatches().filter { it.status == "LIVE" }
    }

    /**
     * Matches whose status is neither LIVE nor UPCOMING appear in neither helper's result.
     */
    suspend fun getUpcomingMatches(): List<SportMatchItem> {
        return getMatches().filter { it.status == "UPCOMING" }
    }
}
