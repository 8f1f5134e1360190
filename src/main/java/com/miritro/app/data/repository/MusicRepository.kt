package com.miritro.app.data.repository

import com.miritro.app.data.model.AlbumItem
import com.miritro.app.data.model.MusicCategoryItem
import com.miritro.app.data.model.MusicCategoryResponse
import com.miritro.app.data.model.MusicFeed
import com.miritro.app.data.model.MusicHeroSlide
import com.miritro.app.data.model.MusicSearchResult
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.DynamicAlbumManager

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONObject

object MusicRepository {
    internal val client = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .connectionPool(okhttp3.ConnectionPool(10, 5, java.util.concurrent.TimeUnit.MINUTES))
        .build()

    internal val resolvedStreamCache = ConcurrentHashMap<String, String>()
    internal val resolvedVideoStreamCache = ConcurrentHashMap<String, String>()
    private val videoIdCache = ConcurrentHashMap<String, String>()

    /**
     * Failures here are swallowed so that first access to this object never throws; an exception
     * escaping an object initializer would surface as ExceptionInInitializerError.
     */
    init {
        try {
            clearStreamCache()
            // Preload the video IDs of the master seed tracks into the cache on startup
            DynamicAlbumManager.masterSeedTracks.forEach { s ->
                if (s.videoId.isNotBlank()) {
                    cacheVideoId(s.title, s.artist, s.videoId)
                }
            }
        } catch (_: Exception) {}
    }

    // Keeps the YouTube video ID in memory, keyed by title+artist and by title alone
    fun cacheVideoId(title: String, artist: String, videoId: String) {
        if (videoId.isBlank()) return
        val normTitle = title.trim().lowercase()
        val normArtist = artist.trim().lowercase()
        videoIdCache["${normTitle}_${normArtist}"] = videoId
        // The title-only key keeps whichever artist was cached last for that title, so it can
        // point at another artist's video.
        videoIdCache[title.trim().lowercase()] = videoId
    }

    fun getCachedVideoId(title: String, artist: String = ""): String? {
        val normTitle = title.trim().lowercase()
        val normArtist = artist.trim().lowercase()
        // A blank artist builds the key "title_", which only matches entries cached with a blank
        // artist; otherwise the title-only entry answers.
        return videoIdCache["${normTitle}_${normArtist}"] ?: videoIdCache[title.trim().lowercase()]
    }

    // Clears the resolved audio and video stream URLs
    fun clearStreamCache() {
        resolvedStreamCache.clear()
        resolvedVideoStreamCache.clear()
    }

    @Volatile
    internal var cachedVisitorData = ""

    @Volatile
    internal var visitorDataExpiry = 0L

    suspend fun getVisitorData(forceRefresh: Boolean = false): String = withContext(Dispatchers.IO) {
        loadVisitorData(forceRefresh)
    }

    fun extractYouTubeVideoId(input: String): String {
        val clean = input.trim()
        if (clean.isBlank()) return ""
        // Any 11-character input without URL separators is taken as a bare ID as-is, without
        // checking its characters.
        if (clean.length == 11 && !clean.contains("/") && !clean.contains("?") && !clean.contains("=") && !clean.contains("&")) return clean
        val patterns = listOf(
            Regex("(?:v=|/v/|youtu\\.be/|/embed/|/live/)([a-zA-Z0-9_-]{11})"),
            Regex("[?&]docid=([a-zA-Z0-9_-]{11})")
        )
        for (p in patterns) {
            val m = p.find(clean)
            if (m != null) return m.groupValues[1]
        }
        return ""
    }

    /**
     * The pair holds the audio stream URL first and the video stream URL second.
     */
    suspend fun resolveYouTubeMedia(videoId: String, isRetry: Boolean = false): Pair<String, String> = withContext(Dispatchers.IO) {
        loadYouTubeMedia(videoId, isRetry)
    }

    suspend fun resolveYouTubeAudioStream(videoId: String): String {
        return resolveYouTubeMedia(videoId).first
    }

    suspend fun resolveYouTubeVideoStream(videoId: String): String {
        // The video cache is keyed by the trimmed ID, and a blank cached value counts as a miss.
        val cachedUrl = resolvedVideoStreamCache[videoId.trim()]
        if (!cachedUrl.isNullOrBlank()) {
            return cachedUrl
        }
        return resolveYouTubeMedia(videoId).second
    }

    fun decryptJioSaavnMediaUrl(encUrl: String): String {
        if (encUrl.isBlank()) return ""
        try {
            val keyBytes = "38346591".toByteArray(Charsets.UTF_8)
            val keySpec = javax.crypto.spec.SecretKeySpec(keyBytes, "DES")
            val cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding")
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec)
            val encryptedBytes = android.util.Base64.decode(encUrl, android.util.Base64.DEFAULT)
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            return String(decryptedBytes, Charsets.UTF_8).replace("_96.mp4", "_320.mp4")
        } catch (e: Exception) {
            android.util.Log.e("MusicRepository", "DES Decrypt Error: ${e.message}")
            return ""
        }
    }

    suspend fun searchYouTubeInnertube(query: String): List<SongItem> = withContext(Dispatchers.IO) {
        loadYouTubeSearch(query)
    }

    /** Fetches suggested tracks for a YouTube video */
    suspend fun fetchYouTubeSuggestions(videoId: String): List<SongItem> = withContext(Dispatchers.IO) {
        loadYouTubeSuggestions(videoId)
    }

    /** Resolves a JioSaavn fallback song by title and artist */
    suspend fun resolveJioSaavnFallback(title: String, artist: String = ""): SongItem? = withContext(Dispatchers.IO) {
        loadJioSaavnFallback(title, artist)
    }

    suspend fun resolveAudioStreamWithPriority(song: SongItem): Pair<String, String> = withContext(Dispatchers.IO) {
        loadAudioStreamWithPriority(song)
    }

    // Fetch the home feed (hero slides, albums, categories, tracks)
    suspend fun getFeed(): MusicFeed = withContext(Dispatchers.IO) {
        loadFeed()
    }

    // Fetch the songs of a category, page by page
    suspend fun getCategorySongs(category: String, page: Int = 1, limit: Int = 50): MusicCategoryResponse = withContext(Dispatchers.IO) {
        loadCategorySongs(category, page, limit)
    }

    // Fetch an album with its tracks
    suspend fun getAlbumDetails(albumId: String): AlbumItem? = withContext(Dispatchers.IO) {
        loadAlbumDetails(albumId)
    }

    // Search music with an optional filter type
    suspend fun searchMusic(query: String, filterType: String = "all"): MusicSearchResult = withContext(Dispatchers.IO) {
        loadMusicSearch(query, filterType)
    }

    // Parses the home feed JSON
    internal fun parseFeed(json: JSONObject): MusicFeed {
        val slidesArr = json.optJSONArray("hero_slides") ?: JSONArray()
        val heroSlides = mutableListOf<MusicHeroSlide>()
        for (i in 0 until slidesArr.length()) {
            // Entries that are not JSON objects are skipped, so the slide count can be lower than
            // the array length.
            val obj = slidesArr.optJSONObject(i) ?: continue
            val songObj = obj.optJSONObject("song")
            val linkedSong = songObj?.let { parseSong(it) }
            heroSlides.add(
                MusicHeroSlide(
                    id = obj.optString("id"),
                    title = obj.optString("title"),
                    artist = obj.optString("artist"),
                    badge = obj.optString("badge", "Trending Hindi"),
                    artworkUrl = obj.optString("artwork_url"),
                    song = linkedSong
                )
            )
        }
        
        // Apply Hindi-Strict Language Guardrail to homepage Hero Slides
        val filteredHero = heroSlides.filter { slide ->
            val lang = slide.song?.language ?: ""
            // The badge defaults to "Trending Hindi" when absent, so a slide without a badge
            // always counts as Hindi and is never dropped.
            val isExplicitHindi = lang.equals("Hindi", ignoreCase = true) || slide.badge.contains("Hindi", ignoreCase = true)
            
            // Only the title is checked for other language names; the artist and song fields are
            // not.
            val containsOtherIndian = slide.title.contains("Bhojpuri", ignoreCase = true) || 
                                       slide.title.contains("Punjabi", ignoreCase = true) || 
                                       slide.title.contains("Haryanvi", ignoreCase = true)
            
            // Drop slides titled with another Indian language unless they are marked Hindi
            !(containsOtherIndian && !isExplicitHindi)
        }

        // A missing array yields an empty list rather than an error, and the same holds for every
        // section below.
        val continueArr = json.optJSONArray("continue_listening") ?: JSONArray()
        val contentList = mutableListOf<SongItem>()
        for (i in 0 until continueArr.length()) {
            continueArr.optJSONObject(i)?.let { contentList.add(parseSong(it)) }
        }

        val albumsArr = json.optJSONArray("top_albums") ?: JSONArray()
        val topAlbums = mutableListOf<AlbumItem>()
        for (i in 0 until albumsArr.length()) {
            albumsArr.optJSONObject(i)?.let { topAlbums.add(parseAlbum(it)) }
        }

        val catArr = json.optJSONArray("categories") ?: JSONArray()
        val categories = mutableListOf<MusicCategoryItem>()
        for (i in 0 until catArr.length()) {
            val obj = catArr.optJSONObject(i) ?: continue
            categories.add(
                MusicCategoryItem(
                    key = obj.optString("key"),
                    label = obj.optString("label"),
                    count = obj.optInt("count", 100),
                    icon = obj.optString("icon", "🎵")
                )
            )
        }

        val trendingArr = json.optJSONArray("popular_tracks") ?: JSONArray()
        val popularTracks = mutableListOf<SongItem>()
        for (i in 0 until trendingArr.length()) {
            trendingArr.optJSONObject(i)?.let { popularTracks.add(parseSong(it)) }
        }

        return MusicFeed(
            heroSlides = filteredHero,
            continueListening = contentList,
            topAlbums = topAlbums,
            categories = categories,
            popularTracks = popularTracks
        )
    }

    internal fun parseSong(obj: JSONObject): SongItem {
        val title = obj.optString("title")
        val artist = obj.optString("artist")
        var videoId = obj.optString("video_id", "")
        
        // Cache a given video ID, otherwise fall back to a previously cached one
        if (videoId.isNotBlank()) {
            cacheVideoId(title, artist, videoId)
        } else {
            // A song without its own ID inherits one cached from any earlier song with the same
            // title, even by another artist.
            videoId = getCachedVideoId(title, artist) ?: ""
        }

        return SongItem(
            id = obj.optString("id"),
            title = title,
            artist = artist,
            album = obj.optString("album", "Single"),
            duration = obj.optString("duration", "03:30"),
            durationSeconds = obj.optInt("duration_seconds", 210),
            language = obj.optString("language", "Hindi"),
            artworkUrl = obj.optString("artwork_url"),
            streamUrl = obj.optString("stream_url"),
            quality = obj.optString("quality", "320kbps Lossless"),
            isVip = obj.optBoolean("is_vip", true),
            viewsCount = obj.optString("views_count", ""),
            source = obj.optString("source", "studio_master"),
            videoId = videoId
        )
    }

    internal fun parseAlbum(obj: JSONObject): AlbumItem {
        val tracksArr = obj.optJSONArray("tracks") ?: JSONArray()
        val tracksList = mutableListOf<SongItem>()
        for (i in 0 until tracksArr.length()) {
            tracksArr.optJSONObject(i)?.let { tracksList.add(parseSong(it)) }
        }

        return AlbumItem(
            id = obj.optString("id"),
            title = obj.optString("title"),
            artist = obj.optString("artist"),
            year = obj.optString("year", "2024"),
            trackCount = obj.optInt("track_count", tracksList.size),
            artworkUrl = obj.optString("artwork_url"),
            tracks = tracksList
        )
    }
}
