package com.miritro.app.data.scraper

import android.util.Base64
import com.miritro.app.data.model.StreamSource
import okhttp3.Request
import java.util.regex.Pattern

internal fun resolveVCloudDirectBody(vcloudUrl: String): StreamSource {
    try {
        val rCom = Request.Builder().url(vcloudUrl).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36").header("Referer", "https://nexdrive.fit/").build()
        val vcloudRes = MiritroEngine.client.newCall(rCom).execute()
        if (!vcloudRes.isSuccessful) return StreamSource("")
        val vcloudBody = vcloudRes.body?.string() ?: return StreamSource("")

        val redirectPattern = Pattern.compile("atob\\(atob\\(['\"]([^'\"]+)['\"]\\)\\)")
        val matcher = redirectPattern.matcher(vcloudBody)
        var directUrl = ""

        if (matcher.find()) {
            val encoded = matcher.group(1)
            val step1 = String(Base64.decode(encoded ?: "", Base64.DEFAULT))
            val decoded = String(Base64.decode(step1, Base64.DEFAULT))

            directUrl = if (decoded.startsWith("http")) {
                decoded
            } else {
                if (vcloudUrl.contains("?")) "$vcloudUrl&token=$decoded" else "$vcloudUrl?token=$decoded"
            }
        } else {
            // No double-base64 redirect: hunt for R2/CDN links directly in the HTML
            val r2Fallback = MiritroEngine.extractCleanR2FromHtml(vcloudBody, vcloudUrl)
            if (r2Fallback.isNotEmpty()) return StreamSource(r2Fallback)
            return StreamSource("")
        }

        if (directUrl.isNotEmpty()) {
            // The decoded URL may be another mediator page, so follow it
            val rDec = Request.Builder().url(directUrl).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36").header("Referer", vcloudUrl).build()
            val decRes = MiritroEngine.client.newCall(rDec).execute()
            if (!decRes.isSuccessful) return StreamSource("")

            val decBody = decRes.body?.string() ?: return StreamSource("")

            // Look for a clean R2/CDN link in the mediator page
            val cleanMediatorLink = MiritroEngine.extractCleanR2FromHtml(decBody, directUrl)
            if (cleanMediatorLink.isNotEmpty()) return StreamSource(cleanMediatorLink)

            // Secondary obfuscation fallback if it's a double-layered vcloud
            val matcher2 = redirectPattern.matcher(decBody)
            if (matcher2.find()) {
                val encoded2 = matcher2.group(1)
                val step1_2 = String(Base64.decode(encoded2 ?: "", Base64.DEFAULT))
                val decoded2 = String(Base64.decode(step1_2, Base64.DEFAULT))
                val directUrl2 = if (decoded2.startsWith("http")) {
                    decoded2
                } else {
                    if (vcloudUrl.contains("?")) "$vcloudUrl&token=$decoded2" else "$vcloudUrl?token=$decoded2"
                }

                // Fetch the second layer
                val rDec2 = Request.Builder().url(directUrl2).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36").header("Referer", directUrl).build()
                val decRes2 = MiritroEngine.client.newCall(rDec2).execute()
                if (decRes2.isSuccessful) {
                    val decBody2 = decRes2.body?.string() ?: ""
                    val finalCleanLink = MiritroEngine.extractCleanR2FromHtml(decBody2, directUrl2)
                    if (finalCleanLink.isNotEmpty()) return StreamSource(finalCleanLink)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return StreamSource("")
}
