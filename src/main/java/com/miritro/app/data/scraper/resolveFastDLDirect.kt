package com.miritro.app.data.scraper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * FastDL direct resolver: pulls the raw file link from the page's link= parameter
 * or from its reurl variable.
 */
suspend fun MiritroEngine.resolveFastDLDirect(fastdlUrl: String): String = withContext(Dispatchers.IO) {
    try {
        val req = Request.Builder().url(fastdlUrl)
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
            .header("Referer", "https://nexdrive.fit/")
            .build()
        val resp = client.newCall(req).execute()
        if (resp.isSuccessful) {
            val html = resp.body?.string() ?: ""
            val linkMatcher = java.util.regex.Pattern.compile("link=(https?://[^\\s&\"]+)").matcher(html)
            if (linkMatcher.find()) {
                val link = linkMatcher.group(1)
                if (!link.isNullOrEmpty() && link.startsWith("http") && isDirectPlayableMedia(link)) {
                    return@withContext link.replace("&amp;", "&").trim()
                }
            }
            val reurlMatcher = java.util.regex.Pattern.compile("var\\s+reurl\\s*=\\s*\"([^\"]+)\"").matcher(html)
            if (reurlMatcher.find()) {
                val reurl = reurlMatcher.group(1) ?: ""
                if (reurl.startsWith("http")) {
                    val langMatcher = java.util.regex.Pattern.compile("link=(https?://[^\\s&\"]+)").matcher(reurl)
                    if (langMatcher.find()) {
                        val linkUrl = langMatcher.group(1)
                        if (!linkUrl.isNullOrEmpty() && linkUrl.startsWith("http") && isDirectPlayableMedia(linkUrl)) {
                            return@withContext linkUrl.replace("&amp;", "&").trim()
                        }
                    }
                    if (isDirectPlayableMedia(reurl)) {
                        return@withContext reurl.replace("&amp;", "&").trim()
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    ""
}
