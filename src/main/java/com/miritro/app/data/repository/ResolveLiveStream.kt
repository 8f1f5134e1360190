/*
 * Asks the backend for a playable URL for a stream id and returns it only when it passes a filter,
 * otherwise the caller's defaultUrl. A non-success status, an unparsable body and a network
 * exception all end in defaultUrl rather than an error.
 */
package com.miritro.app.data.repository

import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

suspend fun UserRepository.resolveLiveStream(streamId: String, defaultUrl: String): String = withContext(Dispatchers.IO) {
    try {
        val url = "${AppUpdateManager.BACKEND_URL}/api/media/stream/$streamId"
        val request = Request.Builder().url(url).build()
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            val bodyStr = response.body?.string() ?: ""
            val json = JSONObject(bodyStr)
            // optString yields the literal text "null" for a JSON null, which is why the check
            // below rejects that string as well as an empty one.
            val resolvedUrl = json.optString("stream_url", "")
                // Ignore fallback urls from the backend if they look like public samples or are empty
                if (resolvedUrl.isNotEmpty() && 
                    resolvedUrl != "null" && 
                    !resolvedUrl.contains("tears-of-steel") &&
                    !resolvedUrl.contains("BigBuckBunny") &&
                    !resolvedUrl.contains("ForBigger") &&
                    !resolvedUrl.contains("sample") &&
                    !resolvedUrl.contains("unified-streaming") &&
                    !resolvedUrl.contains("mux.dev") &&
                    !resolvedUrl.contains("akamaized") &&
                    resolvedUrl.startsWith("http")) {
                    return@withContext resolvedUrl
                }
            }
        defaultUrl
    } catch (e: Exception) {
        defaultUrl
    }
}
