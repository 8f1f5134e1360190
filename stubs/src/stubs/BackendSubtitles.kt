// Stand-in for the backend's subtitle routes the player's SubtitleManager calls:
// GET /api/subtitles/list?query=<title> -> {"subtitles":[{language, sub_id, name}]} for the titles
// whose name holds the query; GET /api/subtitles/content?sub_id=<id> -> that subtitle's SRT text.
// Data: stubs/data/subtitles.json.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object BackendSubtitles : Routes {
    private var subtitles = JsonArray()

    override fun reset() {
        subtitles = JsonParser.parseString(File(StubServer.dataDir, "subtitles.json").readText()).asJsonObject.getAsJsonArray("subtitles")
    }

    override fun handle(call: Call): Boolean {
        if (call.method != "GET") return false
        when (call.path) {
            "/api/subtitles/list" -> {
                val q = (call.query["query"] ?: "").trim().lowercase()
                val found = JsonArray()
                subtitles.map { it.asJsonObject }
                    .filter { q.isNotEmpty() && it.get("title").asString.lowercase().contains(q) }
                    .forEach { s -> found.add(JsonObject().apply {
                        addProperty("language", s.get("language").asString)
                        addProperty("sub_id", s.get("sub_id").asString)
                        addProperty("name", s.get("name").asString)
                    }) }
                call.json(200, JsonObject().apply { add("subtitles", found) }.toString())
            }
            "/api/subtitles/content" -> {
                val s = subtitles.map { it.asJsonObject }.firstOrNull { it.get("sub_id").asString == call.query["sub_id"] }
                if (s == null) call.text(404, "Not found") else call.text(200, s.get("srt").asString, "application/x-subrip")
            }
            else -> return false
        }
        return true
    }
}
