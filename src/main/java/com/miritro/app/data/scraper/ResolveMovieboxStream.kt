/*
 * Turns a title, or a known subject id and detail path, into a playable stream URL and runs on the
 * IO dispatcher. It first takes season and episode overrides from the detail path's query string
 * and checks an in-memory result cache. On a miss, it runs a keyword search when the id or path is
 * missing, and picks the best-matching result. It then calls the play endpoint and chooses one
 * stream by the quality preference. The token, cached domain, stream cache and audio-versions
 * cache live on MovieboxEngine, and the search step fills the audio-versions cache that the play
 * step later reads.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.QualityOption
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Returns null when there is nothing to search, the search fails or matches nothing, no usable
 * stream comes back, or anything throws.
 */
suspend fun resolveMovieboxStream(
    title: String,
    knownSubjectId: String?,
    knownDetailPath: String?,
    seasonNum: Int,
    episodeNum: Int,
    isSeries: Boolean,
    qualityPref: String
): MovieboxStreamResult? = withContext(Dispatchers.IO) {
    val cleanedQuery = MovieboxEngine.cleanSearchQuery(title)
    // Both the id and the path must be non-empty to skip the search, so a known id without a path
    // still searches.
    val hasKnown = !knownSubjectId.isNullOrEmpty() && !knownDetailPath.isNullOrEmpty()
    
    var subId = knownSubjectId ?: ""
    var detPath = knownDetailPath ?: ""
    var currentSeason = seasonNum
    var currentEpisode = episodeNum
    
    // Parse path if we have "?" in detPath
    if (detPath.contains("?")) {
        // For example, "show-x?se=2&ep=5" leaves detPath as "show-x" with season 2 and episode 5;
        // pairs that are not exactly key=value, or values that don't parse, keep the passed-in
        // numbers.
        val queryStr = detPath.substringAfter("?")
        detPath = detPath.substringBefore("?")
        
        val queryParams = queryStr.split("&")
        for (p in queryParams) {
            val kv = p.split("=")
            if (kv.size == 2) {
                if (kv[0] == "se") currentSeason = kv[1].toIntOrNull() ?: currentSeason
                if (kv[0] == "ep") currentEpisode = kv[1].toIntOrNull() ?: currentEpisode
            }
        }
    }
    
    if (cleanedQuery.isBlank() && !hasKnown) return@withContext null
    
    // With a known id "AbC", series S2E5 and preference "1080p", the key becomes "abc|s2e5|1080p";
    // the season and episode come after the path overrides.
    val cacheKey = (if (hasKnown) knownSubjectId else cleanedQuery)?.lowercase()
    val cacheId = if (isSeries) "s${currentSeason}e$currentEpisode" else "movie"
    val cacheKeyStr = "$cacheKey|$cacheId|$qualityPref"
    
    // A cache hit returns before any token or network work.
    MovieboxEngine.streamCache[cacheKeyStr]?.let { return@withContext it }
    
    val token = MovieboxEngine.ensureToken()
    // Trailing slashes are trimmed because every URL below appends paths that start with "/".
    val baseUrl = MovieboxEngine.cachedDomain.ifEmpty { MovieboxEngine.getPlayerDomain(token) }.trim().trimEnd('/')
    
    try {
        var actualSubId = subId
        var actualTitle = title
        if (actualSubId.isEmpty() || detPath.isEmpty()) {
            val searchBody = JSONObject().apply {
                put("keyword", cleanedQuery)
                put("page", 1)
                put("perPage", 5)
            }
            
            val searchReq = Request.Builder()
                .url("https://h5-api.aoneroom.com/wefeed-h5api-bff/subject/search")
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/148.0.0.0 Safari/537.36")
                .header("Referer", "https://moviebox.ph/")
                .header("Origin", "https://moviebox.ph")
                .header("X-Client-Info", "{\"timezone\":\"Asia/Dhaka\"}")
                .header("X-Request-Lang", "en")
                .header("Authorization", if (token.isNotEmpty()) "Bearer $token" else "")
                .post(searchBody.toString().toRequestBody("application/json".toMediaType()))
                .build()
                
            val searchResp = MovieboxEngine.client.newCall(searchReq).execute()
            if (!searchResp.isSuccessful) {
                if (searchResp.code == 400 || searchResp.code == 401) MovieboxEngine.invalidateToken()
                return@withContext null
            }
            
            // An empty or non-JSON body makes the JSONObject constructor throw, which the outer
            // catch turns into null; results may sit under either "items" or "list".
            val searchData = JSONObject(searchResp.body?.string() ?: "").optJSONObject("data")
            val searchResults = searchData?.optJSONArray("items") ?: searchData?.optJSONArray("list")
            
            if (searchResults == null || searchResults.length() == 0) return@withContext null
            
            // Only words of at least 3 letters that are not stop words count; if none remain,
            // every word of at least 2 letters is used instead. For example, "The Batman 2022"
            // gives ["batman", "2022"].
            val stopWords = setOf("the", "a", "an", "movie", "film", "in", "of", "and", "or", "to", "for", "download", "watch", "show")
            var queryWords = cleanedQuery.lowercase().split(Regex("\\s+"))
                .filter { it.length >= 3 && !stopWords.contains(it) }
            if (queryWords.isEmpty()) {
                queryWords = cleanedQuery.lowercase().split(Regex("\\s+")).filter { it.length >= 2 }
            }
            
            // A result is kept only when it contains "ott" exactly as the query or title does,
            // tested as a substring.
            val wantOtt = cleanedQuery.contains("ott", true) || title.contains("ott", true)
            val audioOptionsMap = mutableListOf<MovieboxAudioVersion>()
            
            for (i in 0 until searchResults.length()) {
                val res = searchResults.getJSONObject(i)
                val resTitle = res.optString("title", "")
                val resSubId = res.optString("subjectId", "")
                val resDetPath = res.optString("detailPath", "")
                
                if (MovieboxEngine.isTrailerOrTeaser(resTitle) || MovieboxEngine.isTrailerOrTeaser(resDetPath)) continue
                if (resSubId.isEmpty() || resDetPath.isEmpty()) continue
                
                val rt = resTitle.lowercase()
                val dp = resDetPath.lowercase()
                
                val isOtt = rt.contains("ott") || dp.contains("ott")
                if (wantOtt != isOtt) continue
                
                // A word matches as a substring of the title or path. With 2 words both must
                // match, since 1/2 = 0.5 is below 0.6; with 3 words, 2 are enough (0.67).
                if (queryWords.isNotEmpty()) {
                    var matchCount = 0
                    for (w in queryWords) {
                        if (rt.contains(w) || dp.contains(w)) matchCount++
                    }
                    val score = matchCount.toFloat() / queryWords.size.toFloat()
                    if (queryWords.size >= 2 && score < 0.6f) continue
                    if (queryWords.size == 1 && matchCount < 1) continue
                }
                
                // Titles like "S1-S3" cover a range of seasons
                var inSeasonRange = false
                // "S1-S3" or "Season 1 - Season 3" gives the range 1..3, so season 2 counts as
                // inside it.
                val seasonRegex = Pattern.compile("(?i)(?:s|season\\s*)0?(\\d+)\\s*-\\s*(?:s|season\\s*)?0?(\\d+)").matcher(resTitle)
                if (seasonRegex.find()) {
                    val start = seasonRegex.group(1)?.toIntOrNull() ?: 1
                    val end = seasonRegex.group(2)?.toIntOrNull() ?: 1
                    inSeasonRange = currentSeason in start..end
                }
                // The negative lookahead stops season 2 from matching "S20"; a leading zero, as in
                // "S02", is allowed.
                val rightSeason = Regex("(?i)(?:S|Season )0?$currentSeason(?!\\d)").containsMatchIn(resTitle) ||
                    inSeasonRange
                
                val audioLang = audioVersionType(resTitle, resDetPath)
                
                // Every result that passes the filters is recorded as an audio version, even if it
                // is not the one chosen.
                audioOptionsMap.add(MovieboxAudioVersion(audioLang, resSubId, resDetPath, resTitle))
                
                // For a series, the first result with the right season wins and ends the loop.
                if (isSeries && rightSeason) {
                    actualTitle = resTitle
                    actualSubId = resSubId
                    detPath = resDetPath
                    break
                }
                
                // Otherwise the first surviving result is kept. Later results replace it only when
                // the path is still empty and their id equals the chosen id, which is how a known
                // id without a path picks up its path.
                if (actualSubId.isEmpty() || (detPath.isEmpty() && resSubId == actualSubId)) {
                    actualTitle = resTitle
                    actualSubId = resSubId
                    detPath = resDetPath
                }
            }
            
            subId = actualSubId
            
            // Keeps versions whose base title equals the chosen title's, one per language with the
            // first seen kept, and stores them under both the query and the subject id.
            if (audioOptionsMap.isNotEmpty()) {
                var filteredAudio: List<MovieboxAudioVersion> = audioOptionsMap
                if (actualTitle.isNotEmpty()) {
                    val pureTitle = MovieboxEngine.getBaseTitle(actualTitle)
                    filteredAudio = filteredAudio.filter { MovieboxEngine.getBaseTitle(it.title) == pureTitle }
                }
                val uniqueAudio = filteredAudio.distinctBy { it.language }
                if (uniqueAudio.isNotEmpty()) {
                    MovieboxEngine.audioVersionsCache[cleanedQuery.lowercase()] = uniqueAudio
                    if (actualSubId.isNotEmpty()) {
                        MovieboxEngine.audioVersionsCache[actualSubId.lowercase()] = uniqueAudio
                    }
                }
            }
        }
        
        // This is reached directly when both id and path were known; any search above must have
        // filled both.
        if (subId.isEmpty() || detPath.isEmpty()) return@withContext null
        
        // A series gets one attempt, with season 0 or 1 sent as season 1. A movie tries se=0/ep=0
        // first and then se=1/ep=1.
        val episodesToTry = if (isSeries) {
            listOf(if (currentSeason > 1) Pair(currentSeason, currentEpisode) else Pair(1, currentEpisode))
        } else {
            listOf(Pair(0, 0), Pair(1, 1))
        }
        
        for (epPair in episodesToTry) {
            val playUrl = "$baseUrl/wefeed-h5api-bff/subject/play?subjectId=$subId&se=${epPair.first}&ep=${epPair.second}&detailPath=$detPath"
            val playReq = Request.Builder()
                .url(playUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/148.0.0.0 Safari/537.36")
                .header("Accept", "application/json")
                .header("X-Client-Info", "{\"timezone\":\"Asia/Dhaka\"}")
                .header("Referer", "$baseUrl/spa/videoPlayPage/movies/$detPath?id=$subId&lang=en")
                .header("Origin", baseUrl)
                .header("Authorization", if (token.isNotEmpty()) "Bearer $token" else "")
                .build()
                
            val playResp = MovieboxEngine.client.newCall(playReq).execute()
            // A failed play call moves on to the next pair rather than ending the resolve; a 400
            // or 401 also drops the token first.
            if (!playResp.isSuccessful) {
                if (playResp.code == 400 || playResp.code == 401) MovieboxEngine.invalidateToken()
                continue
            }
            
            val playData = JSONObject(playResp.body?.string() ?: "")
            // A missing "data" or "streams", or an empty list, also moves on to the next pair.
            val dataObj = playData.optJSONObject("data") ?: continue
            val streamsList = dataObj.optJSONArray("streams") ?: continue
            
            if (streamsList.length() == 0) continue
            
            val options = mutableListOf<QualityOption>()
            for (i in 0 until streamsList.length()) {
                val stream = streamsList.getJSONObject(i)
                // A stream with no "resolutions" value is treated as 480.
                val res = stream.optInt("resolutions", 480)
                val downloadUrl = stream.optString("url", "")
                val sizeBytes = stream.optLong("size", 0L)
                val durationSec = stream.optLong("duration", 0L)
                val streamName = stream.optString("name", "")
                
                if (downloadUrl.isEmpty() || !downloadUrl.startsWith("http")) continue
                if (MovieboxEngine.isTrailerOrTeaser(downloadUrl) || MovieboxEngine.isTrailerOrTeaser(streamName)) continue
                
                if (!isSeries) {
                    // For movies, a duration of 1 to 599 seconds or a size from 1 byte up to under
                    // 80 MiB marks a sample; 0 means unknown and is kept.
                    val isSample = (durationSec in 1..599) || (sizeBytes in 1..< 80 * 1024 * 1024)
                    if (isSample) continue
                }
                
                // Sizes over 1 GiB show one decimal, so 1610612736 bytes becomes "1.5 GB"; smaller
                // sizes show whole MB, rounded down; a size of 0 falls back to a fixed estimate by
                // resolution.
                val sizeLabel = when {
                    sizeBytes > 1024 * 1024 * 1024 -> String.format(Locale.US, "%.1f GB", sizeBytes.toDouble() / (1024 * 1024 * 1024))
                    sizeBytes > 0 -> "${sizeBytes / (1024 * 1024)} MB"
                    else -> if (res >= 1080) "2.1 GB" else if (res >= 720) "950 MB" else "420 MB"
                }
                
                // For example, 720 becomes "720p HD"; the sort and matching below read the number
                // back from this label.
                val qualityLabel = "${res}p " + (if (res >= 1080) "Full HD" else if (res >= 720) "HD" else "SD")
                val sourceName = "MovieBox Cloud CDN (${res}p)"
                options.add(QualityOption(qualityLabel, sizeLabel, downloadUrl, "", sourceName))
            }
            
            if (options.isEmpty()) continue
            
            // The options are sorted highest resolution first, and the fallbacks below depend on
            // that order.
            val sortedOptions = options.sortedByDescending { it.quality.substringBefore("p").toIntOrNull() ?: 0 }
            // "2160" is tested before "1080", so "4k" and "2160" win. "lowest" maps to 0, and an
            // unrecognized preference means 480.
            val targetRes = when {
                qualityPref.contains("4k", true) || qualityPref.contains("2160") -> 2160
                qualityPref.contains("1080") -> 1080
                qualityPref.contains("720") -> 720
                qualityPref.contains("480") -> 480
                qualityPref.contains("360") -> 360
                qualityPref.contains("lowest", true) -> 0
                else -> 480
            }
            
            // An exact match comes first. With a target of 1080 and options 2160, 1080 and 720,
            // the 1080 option is picked.
            var haltConfig = sortedOptions.find { 
                targetRes != 0 && (it.quality.contains("${targetRes}p") || (targetRes == 2160 && it.quality.contains("4K", true)))
            }
            
            // Failing that, the highest option not above the target is used. With a target of 1080
            // and options 2160 and 720, 720 is picked; labels matching no known number count as
            // 360.
            if (haltConfig == null && targetRes != 0) {
                haltConfig = sortedOptions.find {
                    val e = when {
                        it.quality.contains("2160") || it.quality.contains("4K", true) -> 2160
                        it.quality.contains("1080") -> 1080
                        it.quality.contains("720") -> 720
                        it.quality.contains("480") -> 480
                        else -> 360
                    }
                    e <= targetRes
                }
            }
            
            // With a target of 0, the last (lowest) option is used. Otherwise a 480 option is
            // used, else the highest: a target of 360 with only 1080 and 720 ends on 1080.
            if (haltConfig == null) {
                haltConfig = if (targetRes == 0) sortedOptions.last() else sortedOptions.find { it.quality.contains("480") } ?: sortedOptions[0]
            }
            
            val chosenOption = haltConfig
            val streamUrl = chosenOption.streamUrl
            // Only the first word of the label is kept, for example "720p".
            val quality = chosenOption.quality.split(" ")[0]
            
            val playerBase = "$baseUrl/"
            // The lookup tries the subject id first and then the query. When this call skipped the
            // search, the versions come from earlier calls, or the list is empty.
            val resVersions = MovieboxEngine.audioVersionsCache[subId.lowercase()] ?: MovieboxEngine.audioVersionsCache[cleanedQuery.lowercase()] ?: emptyList()
            
            val result = MovieboxStreamResult(
                streamUrl,
                quality,
                sortedOptions,
                playerBase,
                actualTitle,
                resVersions
            )
            
            // Only successful results are cached, so failures are tried again on the next call.
            MovieboxEngine.streamCache[cacheKeyStr] = result
            return@withContext result
        }
        // Reached when every episode pair failed.
        null
    } catch (e: Exception) {
        // Network and JSON errors end up here; nothing is cached for them.
        e.printStackTrace()
        null
    }
}
