/*
 * Loads one page of songs for a category from the backend, parses each entry with parseSong and
 * adds songs not seen before to the shared DynamicAlbumManager.externalCatalog. A failure returns
 * an empty response that echoes the requested category, page and limit, with hasMore false.
 */
package com.miritro.app.data.repository

import android.util.Log
import com.miritro.app.data.model.MusicCategoryResponse
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.DynamicAlbumManager
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

 suspend fun MusicRepository.loadCategorySongs(category: String, page: Int, limit: Int): MusicCategoryResponse = withContext(Dispatchers.IO) {
        // The category is sent as the lang query parameter.
        val url = "${AppUpdateManager.BACKEND_URL}/api/music/category?lang=${category}&page=${page}&limit=${limit}"
        try {
            val request = Request.Builder().url(url).build()
            val resp = client.newCall(request).execute()
            if (resp.isSuccessful) {
                val bodyStr = resp.body?.string() ?: "{}"
                val json = JSONObject(bodyStr)
                val songsArray = json.optJSONArray("songs") ?: JSONArray()
                val songs = mutableListOf<SongItem>()
                for (i in 0 until songsArray.length()) {
                    // Non-object entries, and entries for which parseSong gives null, are dropped.
                    val item = songsArray.optJSONObject(i)?.let { parseSong(it) }
                    if (item != null) songs.add(item)
                }

                // Add songs not yet in the external catalog
                songs.forEach { song ->
                    if (DynamicAlbumManager.externalCatalog.none { it.id == song.id }) {
                        DynamicAlbumManager.externalCatalog.add(song)
                    }
                }

                // Missing fields fall back to the request values. For example, a reply without
                // total but with 12 parsed songs reports total 12.
                return@withContext MusicCategoryResponse(
                    category = json.optString("category", category),
                    page = json.optInt("page", page),
                    limit = json.optInt("limit", limit),
                    total = json.optInt("total", songs.size),
                    songs = songs,
                    hasMore = json.optBoolean("has_more", false)
                )
            }
        } catch (e: Exception) {
            Log.e("MusicRepository", "Failed to fetch category songs: ${e.message}")
        }
        return@withContext MusicCategoryResponse(category, page, limit, 0, emptyList(), false)
    }
