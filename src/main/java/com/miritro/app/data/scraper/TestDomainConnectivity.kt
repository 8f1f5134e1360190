/*
 * Checks whether a URL answers over HTTP by sending one browser-like GET request on the IO
 * dispatcher. It returns a pass flag plus a readable status that includes the elapsed
 * milliseconds.
 */
package com.miritro.app.data.scraper

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun testDomainConnectivity(url: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
    if (!url.trim().startsWith("http")) return@withContext Pair(false, "Invalid URL (must start with http/https)")
    val start = System.currentTimeMillis()
    try {
        // A new client is built per call with 12-second connect and read limits, and redirects are
        // followed, so the status reported is the final hop's.
        val client = OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
        val request = Request.Builder()
            .url(url.trim())
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8")
            .header("Accept-Language", "en-US,en;q=0.9")
            .header("Connection", "keep-alive")
            .build()

        // execute blocks the thread, which is why the body runs under Dispatchers.IO.
        val response = client.newCall(request).execute()
        val duration = System.currentTimeMillis() - start
        val code = response.code
        // Only the status code is needed, so the response is closed at once to free the
        // connection.
        response.close()
        // 403/503 usually mean the site is up but behind bot protection
        if (code in 200..399) Pair(true, "Online ($code OK, ${duration}ms)")
        else if (code == 403 || code == 503) Pair(true, "Active (Protected $code, ${duration}ms)")
        else Pair(false, "HTTP $code (${duration}ms)")
    } catch (e: Exception) {
        // A message-less exception falls back to its class name; a timeout reports roughly the
        // 12-second limit.
        val d = System.currentTimeMillis() - start
        Pair(false, "Error: ${e.localizedMessage ?: e.javaClass.simpleName} (${d}ms)")
    }
}
