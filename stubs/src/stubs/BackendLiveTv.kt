// Stand-in for the backend's live-TV routes: GET /api/v1/livetv/channels hands the channels it
// keeps (stubs/data/livetv.json); each channel's stream is a small HLS playlist it serves itself,
// GET /hls/<id>/index.m3u8 with one segment GET /hls/<id>/seg0.ts. Taken `down`, the channel list
// answers 503 until reset().
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object BackendLiveTv : Routes {
    private var data = JsonObject()
    /** True while the channel list is down. */
    var down = false

    private fun ids() = data.getAsJsonArray("channels").map { it.asJsonObject.get("id").asString }

    override fun reset() {
        data = JsonParser.parseString(File(StubServer.dataDir, "livetv.json").readText()).asJsonObject
        down = false
    }

    override fun handle(call: Call): Boolean {
        if (call.method != "GET") return false
        val hls = Regex("/hls/([\\w-]+)/(index\\.m3u8|seg0\\.ts)").matchEntire(call.path)
        when {
            call.path == "/api/v1/livetv/channels" ->
                if (down) call.json(503, """{"error":"Service Unavailable"}""") else call.json(200, data.toString())
            hls != null && hls.groupValues[1] in ids() -> sendHls(call, hls.groupValues[2])
            else -> return false
        }
        return true
    }

    /** A channel's playlist (one segment) or that segment. */
    fun sendHls(call: Call, file: String) =
        if (file == "index.m3u8") {
            call.text(200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n", "application/vnd.apple.mpegurl")
        } else {
            // One MPEG-TS null packet per 188 bytes: a valid, empty transport stream.
            val packet = ByteArray(188).also { it[0] = 0x47; it[1] = 0x1F; it[2] = 0xFF.toByte(); it[3] = 0x10 }
            call.send(200, ByteArray(188 * 16) { packet[it % 188] }, "video/mp2t")
        }
}
