package com.miritro.app.data.scraper

import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * GPDL bypass resolver
 */
suspend fun MiritroEngine.resolveGpdlStream(gpdlUrl: String, referer: String): String = withContext(Dispatchers.IO) {
    try {
        var currentUrl = gpdlUrl.trim()
        val redirectClient = client.newBuilder().followRedirects(false).connectTimeout(8, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).build()
        var hops = 0
        while (hops < 5) {
            val req = Request.Builder()
                .url(currentUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .header("Referer", referer)
                .build()
            val resp = redirectClient.newCall(req).execute()
            val loc = resp.header("Location") ?: ""
            resp.close()
            if (loc.isNotEmpty()) {
                if (loc.contains("link=")) {
                    var extracted = loc.substringAfter("link=").replace("&amp;", "&").trim()
                    if (isDirectPlayableMedia(extracted)) {
                        return@withContext extracted
                    }
                }
                if (loc.startsWith("http")) {
                    currentUrl = loc
                } else {
                    val resolvedUri = req.url.resolve(loc)
                    currentUrl = resolvedUri?.toString() ?: loc
                }
                hops++
            } else {
                break
            }
        }
    } catch (e: Exception) {
        Log.w("MiritroEngine", "resolveGpdlStream warning: ${e.message}")
    }
    ""
}
