/*
 * Runs a music search on the IO dispatcher: InnerTube is tried first, and only when it returns
 * nothing is the backend's search endpoint queried and parsed. Both paths give one top match plus
 * up to fifteen similar results. Blank input, a non-success response or any exception gives an
 * empty result.
 */
package com.miritro.app.data.repository

import com.miritro.app.data.model.MusicSearchResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

suspend fun MusicRepository.loadMusicSearch(query: String, filterType: String): MusicSearchResult = withContext(Dispatchers.IO) {
    val trimmed = query.trim()
    // Whitespace-only queries return early without any network call.
    if (trimmed.isBlank()) return@withContext MusicSearchResult()
    
    // Primary: try InnerTube
    val innertubeResults = searchYouTubeInnertube(trimmed)
    if (innertubeResults.isNotEmpty()) {
        return@withContext MusicSearchResult(
            topMatch = innertubeResults.firstOrNull(),
            similarResults = innertubeResults.drop(1).take(15),
            albums = emptyList()
        )
    }

    // Fallback: fetch from the backend
    try {
        val encodedQuery = java.net.URLEncoder.encode(trimmed, "UTF-8")
        val url = "${com.miritro.app.update.AppUpdateManager.BACKEND_URL}/api/music/search?q=${encodedQuery}&type=${filterType}"
        val request = okhttp3.Request.Builder().url(url).build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) return@withContext MusicSearchResult()
        // A missing body parses as an empty object, so both lists end up empty.
        val body = response.body?.string() ?: "{}"
        
        val json = JSONObject(body)
        
        val songsArr = json.optJSONArray("songs") ?: org.json.JSONArray()
        // Entries that are not JSON objects are skipped rather than failing the search.
        val songs = (0 until songsArr.length()).mapNotNull { songsArr.optJSONObject(it)?.let { o -> parseSong(o) } }
        
        val albumsArr = json.optJSONArray("albums") ?: org.json.JSONArray()
        val albums = (0 until albumsArr.length()).mapNotNull { albumsArr.optJSONObject(it)?.let { o -> parseAlbum(o) } }
        
        val topItem = songs.firstOrNull()
        // For example, 20 songs give a top match plus songs two to sixteen; the last four are
        // discarded.
        val fullSongs = songs.drop(1).take(15)
        MusicSearchResult(topMatch = topItem, similarResults = fullSongs, albums = albums)
    } catch (e: Exception) {
        android.util.Log.e("MusicRepository", "Backend music search error: ${e.message}")
        MusicSearchResult()
    }
}
