/*
 * Uploads one watch-history entry to the backend as a JSON POST, authorised with the current
 * session token. It runs on a newly created IO coroutine, so the caller returns at once with no
 * result. The response is not checked, and any thrown exception is printed and dropped.
 */
package com.miritro.app.data.repository

import com.miritro.app.data.model.WatchHistoryItem
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

fun UserRepository.postWatchProgressToCloud(item: WatchHistoryItem) {
    // The scope is built here and nothing keeps a reference to it, so nothing shown can cancel the
    // upload once it is launched.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val json = JSONObject().apply {
                put("id", item.id)
                put("mediaId", item.mediaId)
                put("title", item.title)
                put("posterUrl", item.posterUrl)
                put("backdropUrl", item.backdropUrl)
                put("isSeries", item.isSeries)
                put("seasonNumber", item.seasonNumber)
                put("episodeNumber", item.episodeNumber)
                put("episodeTitle", item.episodeTitle)
                put("lastPositionMs", item.lastPositionMs)
                put("totalDurationMs", item.totalDurationMs)
                put("lastWatchedTimestamp", item.lastWatchedTimestamp)
            }
            
            val requestBody = json.toString()
                .toRequestBody("application/json".toMediaType())

            // The token is read when the coroutine runs, not when the function was called.
            val request = Request.Builder()
                .url("${AppUpdateManager.BACKEND_URL}/api/user/history")
                .post(requestBody)
                .addHeader("Authorization", "Bearer ${currentUser.value?.token}")
                .build()

            client.newCall(request).execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
