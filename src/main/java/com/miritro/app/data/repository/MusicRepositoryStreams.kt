package com.miritro.app.data.repository

import android.util.Log
import com.miritro.app.data.model.SongItem
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Audio and video stream URLs of a YouTube video from the InnerTube player endpoint, as
 * (audio, video); blank when not found. A first failure retries once with fresh visitor data.
 */
internal suspend fun MusicRepository.loadYouTubeMedia(videoId: String, isRetry: Boolean): Pair<String, String> {
    val vid = videoId.trim()
    if (vid.isBlank()) return Pair("", "")
    try {
        val visitorData = getVisitorData(isRetry)
        val clientObj = JSONObject()
            .put("clientName", "WEB")
            .put("clientVersion", "2.20240101.00.00")
            .put("hl", "en")
            .put("gl", "IN")
        if (visitorData.isNotBlank()) clientObj.put("visitorData", visitorData)
        val body = JSONObject()
            .put("context", JSONObject().put("client", clientObj))
            .put("videoId", vid)
        val request = Request.Builder()
            .url("https://www.youtube.com/youtubei/v1/player")
            .header("Origin", "https://www.youtube.com")
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            val streaming = JSONObject(response.body?.string() ?: "{}").optJSONObject("streamingData")
            var audioUrl = ""
            var bestBitrate = -1
            val adaptive = streaming?.optJSONArray("adaptiveFormats")
            for (i in 0 until (adaptive?.length() ?: 0)) {
                val f = adaptive!!.optJSONObject(i) ?: continue
                val url = f.optString("url")
                if (url.isNotBlank() && f.optString("mimeType").startsWith("audio/") && f.optInt("bitrate") > bestBitrate) {
                    audioUrl = url
                    bestBitrate = f.optInt("bitrate")
                }
            }
            val formats = streaming?.optJSONArray("formats")
            var videoUrl = ""
            for (i in 0 until (formats?.length() ?: 0)) {
                val url = formats!!.optJSONObject(i)?.optString("url").orEmpty()
                if (url.isNotBlank()) { videoUrl = url; break }
            }
            if (videoUrl.isNotBlank()) resolvedVideoStreamCache[vid] = videoUrl
            if (audioUrl.isNotBlank() || videoUrl.isNotBlank()) return Pair(audioUrl, videoUrl)
        }
    } catch (e: Exception) {
        Log.e("MusicRepository", "YouTube media error for $vid: ${e.message}")
    }
    return if (!isRetry) loadYouTubeMedia(vid, true) else Pair("", "")
}

/**
 * The first JioSaavn search hit for title and artist, with its decrypted 320 kbps media URL as
 * streamUrl; null when nothing usable is found.
 */
internal fun MusicRepository.loadJioSaavnFallback(title: String, artist: String): SongItem? {
    val query = "$title $artist".trim()
    if (query.isBlank()) return null
    try {
        val url = "https://www.jiosaavn.com/api.php?__call=search.getResults&_format=json&_marker=0" +
            "&api_version=4&ctx=web6dot0&n=1&p=1&q=" + java.net.URLEncoder.encode(query, "UTF-8")
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) return null
        val first = JSONObject(response.body?.string() ?: "{}").optJSONArray("results")?.optJSONObject(0) ?: return null
        val info = first.optJSONObject("more_info") ?: JSONObject()
        val streamUrl = decryptJioSaavnMediaUrl(info.optString("encrypted_media_url"))
        if (streamUrl.isBlank()) return null
        return SongItem(
            id = "js_" + first.optString("id"),
            title = first.optString("title", title),
            artist = first.optString("subtitle", artist),
            album = info.optString("album", "Single"),
            artworkUrl = first.optString("image").replace("150x150", "500x500"),
            streamUrl = streamUrl,
            source = "jiosaavn"
        )
    } catch (e: Exception) {
        Log.e("MusicRepository", "JioSaavn fallback error: ${e.message}")
    }
    return null
}
