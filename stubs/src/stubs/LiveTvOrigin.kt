// Stand-in for the built-in live-TV channels' origin server (a fixed address in LiveTvEngine, which
// -Dmiritro.livetv.host points at this machine's stand-in address): GET /<CHANNEL>/index.m3u8 for
// the channels it keeps (stubs/data/livetv.json, "origin"), each the live HLS stream LiveHls makes
// (its segments beside the playlist), as BackendLiveTv serves.
package stubs

import com.google.gson.JsonParser
import java.io.File

object LiveTvOrigin : Site {
    override val hosts = setOf(System.getProperty("stubs.bind", "127.0.0.1"))
    private var channels: List<String> = emptyList()

    override fun reset() {
        channels = JsonParser.parseString(File(StubServer.dataDir, "livetv.json").readText()).asJsonObject
            .getAsJsonArray("origin").map { it.asString }
    }

    override fun handle(call: Call): Boolean {
        val m = Regex("/([\\w-]+)/([\\w.]+)").matchEntire(call.path) ?: return false
        if (call.method != "GET" || m.groupValues[1] !in channels) return false
        return LiveHls.send(call, m.groupValues[2])
    }
}
