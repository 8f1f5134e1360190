package com.miritro.app.data.repository

import android.util.Log
import com.miritro.app.data.model.SongItem
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Returns (url, source tag). The first hit wins in this order: local file, cache, direct URL,
 * JioSaavn, cleaned-title JioSaavn, YouTube, backend route. Later steps may also change song and
 * resolvedStreamCache.
 */
internal suspend fun MusicRepository.loadAudioStreamWithPriority(song: SongItem): Pair<String, String> = withContext(Dispatchers.IO) {
    // 0. STEP 0: Check if local download path
    val cleanPath = song.streamUrl.trim()
    // Any path starting with "/" or "file:" counts as local without an existence check; local
    // results are never cached.
    if (cleanPath.startsWith("/") || cleanPath.startsWith("file:") || (cleanPath.isNotBlank() && File(cleanPath).exists())) {
        Log.d("MusicRepository", "Playing local offline audio stream directly: $cleanPath")
        return@withContext Pair(cleanPath, "local_offline")
    }

    // 0b. Check resolved cache memory
    resolvedStreamCache[song.id]?.let { cached ->
        if (cached.isNotBlank() && !cached.contains("googlevideo.com")) {
            // Cached URLs containing googlevideo.com are never returned here and are resolved
            // again below.
            return@withContext Pair(cached, "cache")
        }
    }

    // 1. PRIMARY: If song already has a usable direct stream_url, return immediately
    val directUrl = song.streamUrl.trim()
    // Placeholder samples, googlevideo links and the backend stream route are not playable as-is,
    // so they fall through to lookup.
    if (directUrl.isNotBlank() && !directUrl.contains("sample.mp3") && !directUrl.contains("SoundHelix") && !directUrl.contains("googlevideo.com") && !directUrl.contains("/api/music/stream")) {
        resolvedStreamCache[song.id] = directUrl
        Log.d("MusicRepository", "Playing direct 320kbps stream for '${song.title}'")
        return@withContext Pair(directUrl, "direct_320k")
    }

    // 2. JIOSAAVN PRIMARY FALLBACK: Try searching JioSaavn on the fly
    val jiosFallback = resolveJioSaavnFallback(song.title, song.artist)
    if (jiosFallback != null && jiosFallback.streamUrl.isNotBlank()) {
        resolvedStreamCache[song.id] = jiosFallback.streamUrl
        // Overwrites song.streamUrl, so later calls stop at the cache or direct step.
        song.streamUrl = jiosFallback.streamUrl
        // Also upgrade artwork if placeholder
        if (song.artworkUrl.isBlank() || song.artworkUrl.contains("miritro_music_art") || song.artworkUrl.contains("Bhojpuri-Hits-2024") || song.artworkUrl.contains("52-Gaj-Ka-Daman")) {
            song.artworkUrl = jiosFallback.artworkUrl
        }
        Log.d("MusicRepository", "Playing verified 320kbps studio stream for '${song.title}'")
        return@withContext Pair(jiosFallback.streamUrl, "jiosaavn_320k")
    }

    // 3. REPAIR: Strip bracketed and trailing info from the title and retry JioSaavn
    val cleanTitle = song.title
        .replace(Regex("(?i)\\(.*?\\狂"), "") // Strip text from "(" up to "狂"
        .replace(Regex("(?i)\\(.*?\\)"), "") // Handle "(Official Audio)" style
        .replace(Regex("(?i)\\[.*?\\]"), "") // Handle "[Lyrics]" style
        .replace(Regex("(?i)\\|.*$"), "") // Remove anything after pipe
        .trim()

    // Retries only when cleaning changed the title and left text, which avoids repeating the
    // identical search.
    if (cleanTitle.isNotBlank() && cleanTitle != song.title) {
        val cleanFallback = resolveJioSaavnFallback(cleanTitle, song.artist)
        if (cleanFallback != null && cleanFallback.streamUrl.isNotBlank()) {
            resolvedStreamCache[song.id] = cleanFallback.streamUrl
            song.streamUrl = cleanFallback.streamUrl
            return@withContext Pair(cleanFallback.streamUrl, "jiosaavn_clean_320k")
        }
    }

    // 4. YOUTUBE FALLBACK: Stream url in the form youtube://videoId
    var videoId = song.videoId
    if (videoId.isBlank()) {
        videoId = getCachedVideoId(song.title, song.artist) ?: ""
    }
    if (videoId.isBlank()) {
        // Search Innertube for videoId
        try {
            // Only the first artist is used, e.g. "A, B & C" becomes "A".
            val safeArtist = song.artist.split(",")[0].split("&")[0].trim()
            val found = searchYouTubeInnertube("${song.title} $safeArtist")
            val first = found.firstOrNull()
            if (first != null && first.videoId.isNotBlank()) {
                videoId = first.videoId
                song.videoId = videoId
                cacheVideoId(song.title, song.artist, videoId)
            }
        } catch (e: Exception) {
        }
    }
    // Search errors are swallowed, so a failed lookup falls through to the backend route.
    if (videoId.isNotBlank()) {
        val ytUrl = "youtube://$videoId"
        resolvedStreamCache[song.id] = ytUrl
        Log.d("MusicRepository", "Resolved YouTube Engine stream for track '${song.title}': $ytUrl")
        return@withContext Pair(ytUrl, "youtube_engine")
    }

    // 5. ANCHOR FALLBACK: backend stream route
    val urlFallback = "${AppUpdateManager.BACKEND_URL}/api/music/stream?song_id=${song.id}"
    // This result is never cached, so each call that reaches it reruns every lookup.
    Pair(urlFallback, "backend_anchor")
}
