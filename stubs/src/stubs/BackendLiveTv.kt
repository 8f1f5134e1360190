// Stand-in for the backend's live-TV routes: GET /api/v1/livetv/channels hands the channels it
// keeps (stubs/data/livetv.json); each channel's stream is the live HLS stream LiveHls makes,
// GET /hls/<id>/index.m3u8 and its segments, and each channel's logo (/hls/logos/...) an image
// Call.image makes. Taken `down`, the channel list answers 503 until reset().
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.URI

object BackendLiveTv : Routes {
    private var data = JsonObject()
    /** True while the channel list is down. */
    var down = false

    private fun ids() = data.getAsJsonArray("channels").map { it.asJsonObject.get("id").asString }
    private fun logos() = data.getAsJsonArray("channels").mapNotNull { it.asJsonObject.get("logo_url")?.let { url -> URI(url.asString).path } }

    override fun reset() {
        data = JsonParser.parseString(File(StubServer.dataDir, "livetv.json").readText()).asJsonObject
        down = false
    }

    override fun handle(call: Call): Boolean {
        if (call.method != "GET") return false
        val hls = Regex("/hls/([\\w-]+)/([\\w.]+)").matchEntire(call.path)
        when {
            call.path == "/api/v1/livetv/channels" ->
                if (down) call.json(503, """{"error":"Service Unavailable"}""") else call.json(200, data.toString())
            call.path in logos() -> call.image()
            hls != null && hls.groupValues[1] in ids() -> return LiveHls.send(call, hls.groupValues[2])
            else -> return false
        }
        return true
    }
}
