// Stand-in for the three sports match feeds SportsEngine reads, in its fallback order: the primary
// feed (feed-primary.example/matches.json, auto_streams per language), the DRM feed
// (feed-drm.example/matches.json, master playlist sent hex-encoded) and the alternate feed
// (feed-alt.example/live_matches.json). Data: stubs/data/sports.json (matches per feed). Each stream
// a match names (/live/<match>/...m3u8) is the live HLS stream LiveHls makes (its segments beside the
// playlist), each image it names (banners, flags) an image Call.image makes. A feed taken down
// (`down`) answers 503 until reset().
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object SportsFeeds : Site {
    private val feeds = mapOf(
        "feed-primary.example" to ("primary" to "/matches.json"),
        "feed-drm.example" to ("drm" to "/matches.json"),
        "feed-alt.example" to ("alt" to "/live_matches.json"),
    )
    override val hosts = feeds.keys

    private var matches: Map<String, List<JsonObject>> = emptyMap()
    /** Hosts whose feed is down. */
    val down = mutableSetOf<String>()

    override fun reset() {
        val root = JsonParser.parseString(File(StubServer.dataDir, "sports.json").readText()).asJsonObject
        matches = root.keySet().associateWith { k -> root.getAsJsonArray(k).map { it.asJsonObject } }
        down.clear()
    }

    override fun handle(call: Call): Boolean {
        val (feed, path) = feeds[call.host] ?: return false
        val url = "https://${call.host}${call.path}"
        val named = matches[feed].orEmpty().map { it.toString() }
        when {
            call.path.startsWith("/live/") && named.any { url.substringBeforeLast('/') + "/" in it } -> return LiveHls.send(call, url.substringAfterLast('/'))
            call.path.matches(Regex(".+\\.(jpg|png)")) && named.any { "\"$url\"" in it } -> { call.image(); return true }
            call.path != path -> return false
        }
        if (call.host in down) { call.text(503, "Service Unavailable"); return true }
        val list = JsonArray()
        matches[feed].orEmpty().forEach { m ->
            val out = m.deepCopy()
            // The DRM feed sends its variants as a hex-encoded master playlist.
            out.remove("variants")?.asJsonArray?.let { variants ->
                val playlist = "#EXTM3U\n" + variants.joinToString("") { v ->
                    val o = v.asJsonObject
                    "#EXT-X-STREAM-INF:BANDWIDTH=3000000,RESOLUTION=${o.get("resolution").asString}\n${o.get("url").asString}\n"
                }
                out.addProperty("google_m3u8_hex", playlist.toByteArray().joinToString("") { "%02x".format(it) })
            }
            list.add(out)
        }
        call.json(200, JsonObject().apply { add("matches", list) }.toString())
        return true
    }
}
