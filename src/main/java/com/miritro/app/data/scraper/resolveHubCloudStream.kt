package com.miritro.app.data.scraper

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.jsoup.Jsoup

/**
 * HubCloud resolver: extracts direct download R2 links or Pixeldrain bypass links
 */
suspend fun MiritroEngine.resolveHubCloudStream(hubUrl: String): String = withContext(Dispatchers.IO) {
    try {
        val requestUrl = hubUrl.trim()
        if (isDirectPlayableMedia(requestUrl)) {
            return@withContext requestUrl
        }
        val req = Request.Builder().url(requestUrl).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36").header("Referer", "https://hubcloud.ist/").build()
        val resp = client.newCall(req).execute()
        if (resp.isSuccessful) {
            val html = resp.body?.string() ?: ""
            
            // Regex immediate extraction of clean cloud link
            val regexLink = extractCleanR2FromHtml(html, requestUrl)
            if (regexLink.isNotEmpty() && (regexLink.contains("r2.dev") || regexLink.contains("cloudflarestorage"))) {
                return@withContext regexLink
            }

            val doc = Jsoup.parse(html)
            // 1. Check the on-page "Generate Direct Download Link" button
            val generateUrl = doc.select("a[href]").firstNotNullOfOrNull { el ->
                val href = el.attr("abs:href")
                val txt = el.text().lowercase()
                if (href.contains("hubcloud.php") || txt.contains("generate") || txt.contains("direct download") || href.contains("gamerxyt") || href.contains("sportverse")) href else null
            }
            val finalHubUrl = generateUrl ?: ""
            if (finalHubUrl.isNotEmpty()) {
                val hubReq = Request.Builder().url(finalHubUrl).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36").header("Referer", requestUrl).build()
                val hubResp = client.newCall(hubReq).execute()
                if (hubResp.isSuccessful) {
                    val hubHtml = hubResp.body?.string() ?: ""
                    val hubDoc = Jsoup.parse(hubHtml)

                    // 2. bunker.monster links
                    val bunkerUrl = hubDoc.select("a[href]").firstNotNullOfOrNull { link ->
                        val href = link.attr("abs:href")
                        if (href.contains("bunker.monster")) {
                            val cleaned = href.replace(" ", "%20").replace("&amp;", "&")
                            if (isDirectPlayableMedia(cleaned)) cleaned else null
                        } else null
                    }
                    if (bunkerUrl != null) {
                        return@withContext bunkerUrl
                    }

                    // 3. Regex extraction of a clean R2 link
                    val regexLink2 = extractCleanR2FromHtml(hubHtml, finalHubUrl)
                    if (regexLink2.isNotEmpty() && (regexLink2.contains("r2.dev") || regexLink2.contains("cloudflarestorage"))) {
                        return@withContext regexLink2
                    }

                    // 4. Extract r2.cloudflarestorage.com/r2.dev links
                    val r2MonsterUrl = hubDoc.select("a[href]").firstNotNullOfOrNull { link ->
                        val href = link.attr("abs:href")
                        if (href.contains("r2.cloudflarestorage.com") || href.contains("r2.dev")) {
                            val cleaned = href.replace("&amp;", "&").replace(" ", "%20")
                            if (isDirectPlayableMedia(cleaned)) cleaned else null
                        } else null
                    }
                    if (r2MonsterUrl != null) {
                        return@withContext r2MonsterUrl
                    }

                    // 5. Direct Storage CDN (storage.googleapis.com) direct downloads
                    val googleapisUrl = hubDoc.select("a[href]").firstNotNullOfOrNull { link ->
                        val href = link.attr("abs:href")
                        if (href.contains("storage.googleapis.com")) href else null
                    }
                    if (!googleapisUrl.isNullOrEmpty()) {
                        return@withContext googleapisUrl
                    }

                    // 6. Extract Base64 encoded direct download ?u= link (e.g. in vdplay pages)
                    val base64Link = hubDoc.select("a[href]").firstNotNullOfOrNull { link ->
                        val href = link.attr("abs:href")
                        if (href.contains("vdplay.pages.dev") && href.contains("?u=")) {
                            try {
                                val parts = href.substringAfter("?u=").substringBefore("&")
                                val decodedBytes = android.util.Base64.decode(parts, android.util.Base64.DEFAULT)
                                val decodedStr = String(decodedBytes, Charsets.UTF_8).trim()
                                if (isDirectPlayableMedia(decodedStr)) {
                                    decodedStr.replace("&amp;", "&").replace(" ", "%20")
                                } else null
                            } catch (e: Exception) {
                                null
                            }
                        } else null
                    }
                    if (base64Link != null) {
                        return@withContext base64Link
                    }

                    // 7. pixeldrain file links through the pixeldrain file API
                    val pixeldrainUrl = hubDoc.select("a[href]").firstNotNullOfOrNull { link ->
                        val href = link.attr("abs:href")
                        val m = java.util.regex.Pattern.compile("pixeldrain\\.[a-z]+/u/([a-zA-Z0-9]+)").matcher(href)
                        if (m.find()) {
                            "https://pixeldrain.com/api/file/${m.group(1)}"
                        } else null
                    }
                    if (!pixeldrainUrl.isNullOrEmpty()) {
                        return@withContext pixeldrainUrl
                    }

                    // 8. Extract direct final media download links
                    val directFile = hubDoc.select("a[href]").firstNotNullOfOrNull { link ->
                        val href = link.attr("abs:href")
                        if (isDirectPlayableMedia(href) && !href.contains("gpdl")) {
                            href.replace("&amp;", "&").replace(" ", "%20")
                        } else null
                    }
                    if (directFile != null) {
                        return@withContext directFile
                    }

                    // 9. gpdl proxy links fallback
                    val gpdlResolved = hubDoc.select("a[href]").firstNotNullOfOrNull { link ->
                        val href = link.attr("abs:href")
                        if (href.contains("gpdl")) {
                            val gtRes = resolveGpdlStream(href, finalHubUrl)
                            if (gtRes.isNotEmpty() && isDirectPlayableMedia(gtRes)) gtRes else null
                        } else null
                    }
                    if (gpdlResolved != null) {
                        return@withContext gpdlResolved
                    }
                }
            } else {
                // Alternative selectors directly on hubcloud landing page
                val onPageLink = doc.select("a[href]").firstNotNullOfOrNull { el ->
                    val href = el.attr("abs:href")
                    if (isDirectPlayableMedia(href)) href else null
                }
                if (onPageLink != null) return@withContext onPageLink
            }
            return@withContext ""
        }
    } catch (e: Exception) {
        Log.w("MiritroEngine", "resolveHubCloudStream warning: ${e.message}")
    }
    ""
}
