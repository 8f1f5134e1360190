package com.miritro.app.data.scraper

import okhttp3.Request
import org.jsoup.Jsoup

internal suspend fun resolveZipToDirectCdnBody(hubUrl: String, titleQuery: String): String {
    val cleanUrl = hubUrl.trim()
    if (MiritroEngine.isDirectCdnFile(cleanUrl)) return cleanUrl
    try {
        var extractionTarget = cleanUrl

        // Stage 1: Hunt vCloud from Nexdrive
        if (cleanUrl.contains("nexdrive")) {
            val isRog = cleanUrl.contains("rog") || titleQuery.contains("rog", true)
            val dynamicReferer = if (isRog) MiritroEngine.rogBaseUrl else MiritroEngine.vegaBaseUrl
            val r1 = Request.Builder().url(cleanUrl).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36").header("Referer", dynamicReferer).build()
            val res1 = MiritroEngine.client.newCall(r1).execute()
            if (res1.isSuccessful) {
                val body1 = res1.body?.string() ?: ""
                val doc1 = Jsoup.parse(body1)
                for (a in doc1.select("a[href]")) {
                    val href = a.attr("abs:href")
                    if (href.contains("vcloud") || href.contains("fastdl") || MiritroEngine.isDirectCdnFile(href)) {
                        extractionTarget = href
                        break
                    }
                }
            }
        }

        // Stage 2: Terminate at vCloud or FastDL if found!
        if (extractionTarget.contains("vcloud")) {
            val vCloudResult = MiritroEngine.resolveVCloudDirect(extractionTarget)
            if (vCloudResult.playUrl.isNotEmpty() && vCloudResult.playUrl.startsWith("http")) {
                return vCloudResult.playUrl.replace("&amp;", "&").trim()
            }
        }

        if (extractionTarget.contains("fastdl")) {
            val fastDlResult = MiritroEngine.resolveFastDLDirect(extractionTarget)
            if (fastDlResult.isNotEmpty() && fastDlResult.startsWith("http")) {
                return fastDlResult.replace("&amp;", "&").trim()
            }
        }

        // Stage 3: If Stage 1 found a direct CDN link and neither resolver produced one, return it
        if (MiritroEngine.isDirectCdnFile(extractionTarget)) {
            return extractionTarget.replace("&amp;", "&").trim()
        }

        // Never return the unresolved hub link
        return ""

    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}
