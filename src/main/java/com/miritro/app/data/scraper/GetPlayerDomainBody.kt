/*
 * Asks the media-player get-domain endpoint for the player domain. A valid answer is stored in
 * cachedDomain and in shared preferences, and any failure returns the current cachedDomain
 * instead.
 */
package com.miritro.app.data.scraper

import android.content.Context
import okhttp3.Request
import org.json.JSONObject

internal suspend fun MovieboxEngine.getPlayerDomainBody(token: String): String {
        try {
            val url = "https://h5-api.aoneroom.com/wefeed-h5api-bff/media-player/get-domain"
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/148.0.0.0 Safari/537.36")
                .header("Referer", "https://moviebox.ph/")
                .header("Authorization", if (token.isNotEmpty()) "Bearer $token" else "")
                .header("Accept", "application/json")
                .build()
            
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string() ?: ""
                val json = JSONObject(body)
                val domain = json.optString("data", "https://mzfi.me").trimEnd('/')
                // A value not starting with "http" is not stored and falls through to the cached
                // value.
                if (domain.startsWith("http")) {
                    cachedDomain = domain
                    // With no appContext only the in-memory cache is updated.
                    appContext?.getSharedPreferences("moviebox_engine_prefs", Context.MODE_PRIVATE)
                        ?.edit()?.putString("player_domain", domain)?.apply()
                    return domain
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return cachedDomain
    }
