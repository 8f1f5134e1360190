/*
 * Fetches a page with the given referer and collects download links from its anchors as absolute
 * URLs, de-duplicated in page order. It returns the first tier that is not empty: links containing
 * "vcloud", then links containing "fastdl", then links naming any of four host fragments, leaving
 * out .zip and .rar archives. A failed request or a thrown exception gives an empty list.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.scraper.MiritroEngine.client

import okhttp3.Request

import org.jsoup.Jsoup

suspend fun inspectNexdriveEpisodes(nexdriveUrl: String, referer: String): List<String> {
    val episodeLinks = mutableListOf<String>()
    try {
        val request = Request.Builder()
            .url(nexdriveUrl)
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
            .header("Referer", referer)
            .build()
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            val html = response.body?.string().orEmpty()
            // Using the page URL as the base lets abs:href resolve relative hrefs into full URLs.
            val doc = Jsoup.parse(html, nexdriveUrl)
            
            val vcloudEps = doc.select("a[href*=vcloud]").map { it.attr("abs:href") }.distinct()
            if (vcloudEps.isNotEmpty()) {
                return vcloudEps
            }
            
            val fastdlEps = doc.select("a[href*=fastdl]").map { it.attr("abs:href") }.distinct()
            if (fastdlEps.isNotEmpty()) {
                return fastdlEps
            }
            
            // The first two selectors test the raw href attribute, while this filter tests the
            // resolved URL, so it can match hosts that only appear after resolution.
            val restlandLinks = doc.select("a[href]")
                .map { it.attr("abs:href") }
                .filter { (it.contains("vcloud") || it.contains("fastdl") || it.contains("vegadrive") || it.contains("hubcloud")) && !it.endsWith(".zip") && !it.endsWith(".rar") }
                .distinct()
            return restlandLinks
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return episodeLinks
}
