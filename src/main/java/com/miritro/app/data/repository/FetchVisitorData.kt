/*
 * Returns YouTube visitor data, reusing the cached value until it expires unless forceRefresh is
 * set, and otherwise scraping it from the youtube.com homepage with browser-like headers. The
 * value and its expiry live in the repository's cachedVisitorData and visitorDataExpiry fields, so
 * each successful scrape serves later calls.
 */
package com.miritro.app.data.repository

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun MusicRepository.loadVisitorData(forceRefresh: Boolean): String = withContext(Dispatchers.IO) {
    val now = System.currentTimeMillis()
    // A blank cache is never served, even before expiry.
    if (!forceRefresh && cachedVisitorData.isNotBlank() && now < visitorDataExpiry) {
        return@withContext cachedVisitorData
    }
    try {
        val req = Request.Builder()
            .url("https://www.youtube.com")
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            .header("Accept-Language", "en-US,en;q=0.9")
            .build()
        val res = client.newCall(req).execute()
        if (res.isSuccessful) {
            val html = res.body?.string() ?: ""
            val regex = "\"VISITOR_DATA\":\"([^\"]+)\"".toRegex()
            val match = regex.find(html)
            if (match != null) {
                val vd = match.groupValues[1]
                if (vd.isNotBlank()) {
                    cachedVisitorData = vd
                    // The expiry is now plus 7,200,000 ms, which is two hours.
                    visitorDataExpiry = now + 2L * 60L * 60L * 1000L // 2-hour cache
                    Log.d("MusicRepository", "Dynamically refreshed YouTube visitorData on residential IP")
                    return@withContext vd
                }
            }
        }
    } catch (e: Exception) {
        Log.e("MusicRepository", "Error getting visitorData: ${e.message}")
    }
    // On any failure the previous cached value is returned, which may be expired or blank.
    cachedVisitorData
}
