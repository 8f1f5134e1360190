/*
 * Fetches the music feed from the backend on the IO dispatcher, parses it with parseFeed, and
 * merges its popular tracks into DynamicAlbumManager.externalCatalog. Any exception or non-success
 * status yields an empty MusicFeed().
 */
package com.miritro.app.data.repository

import android.util.Log
import com.miritro.app.data.model.MusicFeed
import com.miritro.app.player.DynamicAlbumManager
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

internal suspend fun MusicRepository.loadFeed(): MusicFeed = withContext(Dispatchers.IO) {
    val url = "${AppUpdateManager.BACKEND_URL}/api/music/feed"
    try {
        val request = Request.Builder().url(url).build()
        val response: Response = client.newCall(request).execute()
        if (response.isSuccessful) {
            // A missing body becomes an empty JSON object, so parsing still runs instead of
            // throwing.
            val bodyStr = response.body?.string() ?: "{}"
            val json = JSONObject(bodyStr)
            val feed = parseFeed(json)
            
            // Add popular tracks to the external catalog, skipping ids already present
            for (popSong in feed.popularTracks) {
                // Each track is checked against the whole catalog, so merging n tracks into m
                // entries costs about n times m comparisons.
                if (!DynamicAlbumManager.externalCatalog.any { it.id == popSong.id }) {
                    DynamicAlbumManager.externalCatalog.add(popSong)
                }
            }
            return@withContext feed
        }
    } catch (e: Exception) {
        Log.e("MusicRepository", "Failed to fetch music feed: ${e.message}")
    }
    MusicFeed()
}
