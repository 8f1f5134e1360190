/*
 * Gets the scraper domain config from the active backend, then from two fixed fallback URLs in
 * order. It stops at the first response that contains a "domains" object. Values that start with
 * "http" replace the engine's Vega and Rog base URLs and mark those mirrors healthy. When a
 * context is given, the resulting bases are saved to shared preferences. A failure on one URL is
 * logged and the next URL is tried; if every URL fails, the engine state stays the same.
 */
package com.miritro.app.data.scraper

import android.content.Context
import android.util.Log
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun MiritroEngine.syncDynamicScraperDomains(context: Context? = null) = withContext(Dispatchers.IO) {
    val baseUrl = AppUpdateManager.resolveActiveBackendUrl(context)
    val targetUrls = listOf(
        "$baseUrl/api/config/scraper-domains",
        "https://backend-primary.example/api/config/scraper-domains",
        "https://backend-secondary.example/api/config/scraper-domains"
    )
    
    // The resolved backend is tried first, so the fixed URLs are consulted only when it fails.
    for (url in targetUrls) {
        try {
            val request = Request.Builder().url(url).header("User-Agent", "MiriTroEngine/2.0").build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val text = response.body?.string() ?: "{}"
                val rootJson = JSONObject(text)
                val domains = rootJson.optJSONObject("domains")
                // A 2xx body with no "domains" object moves on to the next URL, while an
                // unparsable body is caught and logged below.
                if (domains != null) {
                    val aVega = domains.optString("vegamovies").trim()
                    val aRog = domains.optString("rogmovies").trim()
                    
                    // A missing key yields "" and is ignored, leaving the base untouched; a value
                    // equal to the current base still sets healthy, which clears an earlier
                    // unhealthy mark.
                    if (aVega.startsWith("http")) {
                        if (aVega != vegaBaseUrl) {
                            vegaBaseUrl = aVega
                            isVegaHealthy = true
                            Log.i("MiritroEngine", "Admin updated Vega domain: $vegaBaseUrl")
                        } else {
                            isVegaHealthy = true
                        }
                    }
                    if (aRog.startsWith("http")) {
                        if (aRog != rogBaseUrl) {
                            rogBaseUrl = aRog
                            isRogHealthy = true
                            Log.i("MiritroEngine", "Admin updated Rog domain: $rogBaseUrl")
                        } else {
                            isRogHealthy = true
                        }
                    }
                    
                    // keep cache synced
                    context?.getSharedPreferences("miritro_engine_prefs", Context.MODE_PRIVATE)?.edit()
                        ?.putString("cached_vega_base", vegaBaseUrl)
                        ?.putString("cached_rog_base", rogBaseUrl)
                        ?.apply()
                    
                    Log.d("MiritroEngine", "Live scraper domains updated: Vega=$vegaBaseUrl, Rog=$rogBaseUrl")
                    // Returns after the first "domains" object even if neither value was usable,
                    // so later URLs are not tried.
                    return@withContext
                }
            }
        } catch (e: Exception) {
            Log.w("MiritroEngine", "Failed to sync domains on $url: ${e.message}")
        }
    }
}
