/*
 * Fetches one album from the app backend's album endpoint on the IO dispatcher and passes the
 * decoded JSON to parseAlbum. An unsuccessful status or any thrown exception gives null.
 */
package com.miritro.app.data.repository

import android.util.Log
import com.miritro.app.data.model.AlbumItem
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

 suspend fun MusicRepository.loadAlbumDetails(albumId: String): AlbumItem? = withContext(Dispatchers.IO) {
        val url = "${AppUpdateManager.BACKEND_URL}/api/music/album/$albumId"
        try {
            val request = Request.Builder().url(url).build()
            val resp = client.newCall(request).execute()
            if (resp.isSuccessful) {
                // A missing body is parsed as "{}", so parseAlbum gets an empty object rather than
                // nothing.
                val bodyStr = resp.body?.string() ?: "{}"
                val json = JSONObject(bodyStr)
                return@withContext parseAlbum(json)
            }
        } catch (e: Exception) {
            Log.e("MusicRepository", "Failed to fetch album $albumId: ${e.message}")
        }
        // Reached both after a non-2xx status and after a caught exception.
        return@withContext null
    }
