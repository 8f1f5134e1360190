package com.miritro.app.data.scraper

import android.util.Log
import java.util.regex.Pattern

internal suspend fun resolveStreamUrlRaceBody(
    initialUrl: String,
    titleQuery: String,
    seasonNum: Int,
    episodeNum: Int,
    qualityPref: String,
    isSeries: Boolean
): String {
    var url = initialUrl.trim()
    // For example, url "x", title "Dune", season 2, episode 5 and quality "1080p" give the key
    // "x|Dune|s2e5|1080p".
    val cacheKey = "$url|$titleQuery|s${seasonNum}e${episodeNum}|$qualityPref"

    // A media URL is returned at once, without caching, only if no quality is set, the quality is
    // "Auto", or the URL names the quality; a "720p" choice with a "1080p" URL goes on.
    if (MiritroEngine.isDirectPlayableMedia(url) && (qualityPref.isBlank() || qualityPref == "Auto" || url.contains(qualityPref, ignoreCase = true))) return url

    val is4KRequired = qualityPref.contains("4k", ignoreCase = true) || qualityPref.contains("2160")

    if (url.startsWith("moviebox://")) {
        val mbData = url.removePrefix("moviebox://")
        val parts = mbData.substringBefore("/")
        val paramPart = mbData.substringAfter("/", "")
        var slug = paramPart.substringBefore("?")
        var mbSeason = seasonNum
        var mbEp = episodeNum
        // Query parameters may override season (se) and episode (ep)
        if (paramPart.contains("?")) {
            val queryStr = paramPart.substringAfter("?")
            val kv = queryStr.split("&")
            for (item in kv) {
                val keyVal = item.split("=")
                // Pairs without exactly one "=" are skipped, and a value that is not a number
                // keeps the earlier number.
                if (keyVal.size == 2) {
                    if (keyVal[0] == "se") mbSeason = keyVal[1].toIntOrNull() ?: mbSeason
                    if (keyVal[0] == "ep") mbEp = keyVal[1].toIntOrNull() ?: mbEp
                }
            }
        }
        if (titleQuery.isNotBlank()) {
            slug = titleQuery
        }
        val mbIsSeries = isSeries || slug.contains("season", ignoreCase = true) || mbEp > 1 || mbSeason > 1
        // A season taken from the query counts only when it is above 1; otherwise the caller's
        // season is used.
        val finalSeason = if (mbSeason > 1) mbSeason else seasonNum

        val mbResult = MovieboxEngine.resolveMovieboxStream(slug, mbIsSeries, finalSeason, mbEp, qualityPref, parts, paramPart)
        // A null or non-http result falls through to the cache and the later steps.
        if (mbResult != null && mbResult.streamUrl.startsWith("http")) {
            if (mbResult.qualities.isNotEmpty()) {
                // The four keys let later lookups find the qualities by cache key, raw title,
                // lowercase title or cleaned title.
                MiritroEngine.resolvedQualitiesCache[cacheKey] = mbResult.qualities
                MiritroEngine.resolvedQualitiesCache[slug] = mbResult.qualities
                MiritroEngine.resolvedQualitiesCache[slug.lowercase().trim()] = mbResult.qualities
                MiritroEngine.resolvedQualitiesCache[MiritroEngine.cleanMovieTitle(slug).lowercase().trim()] = mbResult.qualities
            }
            MiritroEngine.streamResolutionCache[cacheKey] = mbResult.streamUrl
            return mbResult.streamUrl
        }
    }

    val cached = MiritroEngine.streamResolutionCache[cacheKey]
    if (cached != null && cached.startsWith("http")) return cached

    val moviebox = url
    var slug = moviebox
    if (titleQuery.isNotBlank()) {
        slug = titleQuery
    } else if (moviebox.startsWith("moviebox://")) {
        val part = moviebox.removePrefix("moviebox://").split("/")
        slug = part.getOrNull(1) ?: ""
        // The last hyphen part is removed and the other hyphens become spaces, so "my-show-x9k"
        // becomes "my show".
        slug = slug.replace("-[a-zA-Z0-9]+$".toRegex(), "").replace("-", " ").trim()
    }
    // Unlike the moviebox branch, a season above 1 alone does not make this a series.
    val mbIsSeries = isSeries || slug.contains("season", ignoreCase = true) || episodeNum > 1

    if (url.contains("vcloud")) {
        val vcloudDirect = MiritroEngine.resolveVCloudDirect(url)
        if (MiritroEngine.isDirectPlayableMedia(vcloudDirect.playUrl)) {
            // Unescapes "&amp;" left over from HTML.
            val fullUrl = vcloudDirect.playUrl.replace("&amp;", "&").trim()
            MiritroEngine.streamResolutionCache[cacheKey] = fullUrl
            return fullUrl
        }
    }
    if (url.contains("fastdl")) {
        val fastDlResolved = MiritroEngine.resolveFastDLDirect(url)
        if (MiritroEngine.isDirectPlayableMedia(fastDlResolved)) {
            val fullUrl = fastDlResolved.replace("&amp;", "&").trim()
            MiritroEngine.streamResolutionCache[cacheKey] = fullUrl
            return fullUrl
        }
    }
    // The vcloud and fastdl links come back here when their direct resolvers gave nothing
    // playable.
    if (url.contains("rogmovies") || url.contains("vegamovies") || url.contains("download-") || url.contains("nexdrive") || url.contains("hubcloud") || url.contains("vcloud") || url.contains("fastdl")) {
        val resolved = MiritroEngine.resolveStreamUrl(if (moviebox.startsWith("moviebox://")) slug else url, slug, episodeNum, seasonNum, mbIsSeries, qualityPref)
        if (resolved.startsWith("http") && MiritroEngine.isDirectPlayableMedia(resolved)) {
            MiritroEngine.streamResolutionCache[cacheKey] = resolved
            return resolved
        }
    }

    try {
        // This matches forms such as "Season 02" or "S3" and captures the number; it is used only
        // when the caller's season is 1 or less.
        val seasonRegex = Pattern.compile("(?i)\\b(?:season|s)\\s*0?(\\d+)").matcher(slug)
        val detectedSeason = if (seasonNum <= 1) {
            if (seasonRegex.find()) seasonRegex.group(1)?.toIntOrNull() ?: seasonNum else seasonNum
        } else {
            seasonNum
        }

        val mbResult = MovieboxEngine.resolveMovieboxStream(slug, mbIsSeries, detectedSeason, episodeNum, qualityPref)
        if (mbResult != null && mbResult.streamUrl.startsWith("http")) {
            if (mbResult.qualities.isNotEmpty()) {
                MiritroEngine.resolvedQualitiesCache[cacheKey] = mbResult.qualities
                MiritroEngine.resolvedQualitiesCache[slug] = mbResult.qualities
                MiritroEngine.resolvedQualitiesCache[slug.lowercase().trim()] = mbResult.qualities
                MiritroEngine.resolvedQualitiesCache[MiritroEngine.cleanMovieTitle(slug).lowercase().trim()] = mbResult.qualities
            }
            MiritroEngine.streamResolutionCache[cacheKey] = mbResult.streamUrl
            return mbResult.streamUrl
        }
    } catch (e: Exception) {
        // A failure here is only logged, and resolution goes on to the general extractor.
        Log.d("MiritroEngine", "MovieBox primary resolution note: ${e.message}")
    }

    // This result is returned even if it is not playable, but it is cached only when it is an http
    // link to direct media.
    val extraction = MiritroEngine.resolveStreamUrl(if (moviebox.startsWith("moviebox://")) slug else url, slug, episodeNum, seasonNum, mbIsSeries, qualityPref)
    if (extraction.startsWith("http") && MiritroEngine.isDirectPlayableMedia(extraction)) {
        MiritroEngine.streamResolutionCache[cacheKey] = extraction
    }
    return extraction
}
