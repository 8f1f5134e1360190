/*
 * Switches one scraper's base URL at runtime. The cleaned domain goes into MiritroEngine, both
 * engine URLs are saved to preferences when a Context is given, and the change is then sent to the
 * backend with the current user's token. The result reflects only URL validation, so callers get
 * true even when the backend call fails.
 */
package com.miritro.app.data.scraper

import android.content.Context
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun updateScraperDomainLive(
    newDomain: String,
    sourceKey: String,
    context: Context?,
): Boolean = withContext(Dispatchers.IO) {
    val cleanUrl = newDomain.trim().trimEnd('/')
    if (!cleanUrl.startsWith("http")) return@withContext false

    // Update live engine
    if (sourceKey.contains("vega", true)) {
        // Any key containing "vega" in any case selects the vega URL; every other key, including
        // an unknown one, overwrites the rog URL.
        MiritroEngine.vegaBaseUrl = cleanUrl
    } else {
        MiritroEngine.rogBaseUrl = cleanUrl
    }

    // Cache both base URLs in SharedPreferences
    context?.let {
        // Both values are written each time, so the stored pair matches the engine's current
        // state; apply saves asynchronously.
        it.getSharedPreferences("miritro_engine_prefs", Context.MODE_PRIVATE).edit()
            .putString("cached_vega_base", MiritroEngine.vegaBaseUrl)
            .putString("cached_rog_base", MiritroEngine.rogBaseUrl)
            .apply()
    }

    // Push the new domain to the backend
    try {
        // This uses the same key test as above, mapped to the backend's fixed source names.
        val sKeyMap = if (sourceKey.contains("vega", true)) "vegamovies" else "rogmovies"
        val json = JSONObject().apply {
            put("source_key", sKeyMap)
            put("base_url", cleanUrl)
        }
        val requestBody = json.toString().toRequestBody("application/json".toMediaType())
        // Without a signed-in user, the header carries an empty bearer token.
        val token = UserRepository.currentUser.value?.token ?: ""
        val request = Request.Builder()
            .url("${AppUpdateManager.BACKEND_URL}/api/admin/scrapers/update")
            .header("Authorization", "Bearer $token")
            .put(requestBody)
            .build()
        // The response status is not inspected, so a rejected update still ends in true.
        MiritroEngine.client.newCall(request).execute()
    } catch (_: Exception) { /* Backend failures are ignored; the local update still applies */ }

    true
}
