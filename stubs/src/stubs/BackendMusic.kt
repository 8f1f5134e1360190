// Stand-in for the backend's music API (/api/music/feed, album/{id}, category, search, stream) as
// MusicRepository calls it, and for the songs' audio: each song is a short tone (a WAV made here)
// served at its stream_url, /static/music/{id}.wav, and at /api/music/stream?song_id=.
// Data: stubs/data/music.json.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File

object BackendMusic : Routes {
    private const val BASE = "https://app-backend.example"
    private lateinit var data: JsonObject

    override fun reset() {
        data = JsonParser.parseString(File(StubServer.dataDir, "music.json").readText()).asJsonObject
    }

    private val songs: List<JsonObject> get() = data.getAsJsonArray("songs").map { it.asJsonObject }
    private fun song(id: String) = songs.firstOrNull { it.str("id") == id }
    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    /** A song as the app parses it, with its stream URL on this backend. */
    private fun songJson(s: JsonObject) = s.deepCopy().apply {
        addProperty("stream_url", "$BASE/static/music/${s.str("id")}.wav")
        addProperty("artwork_url", "")
    }

    private fun albumJson(a: JsonObject) = JsonObject().apply {
        listOf("id", "title", "artist", "year").forEach { addProperty(it, a.str(it)) }
        addProperty("artwork_url", "")
        val tracks = JsonArray()
        a.getAsJsonArray("track_ids").forEach { id -> song(id.asString)?.let { tracks.add(songJson(it)) } }
        addProperty("track_count", tracks.size())
        add("tracks", tracks)
    }

    private fun arrayOf(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }

    override fun handle(call: Call): Boolean {
        val p = call.path
        when {
            p == "/api/music/feed" -> {
                val feed = JsonObject()
                feed.add("hero_slides", arrayOf(data.getAsJsonArray("hero_slides").map { it.asJsonObject }.map { h ->
                    JsonObject().apply {
                        listOf("id", "title", "artist", "badge").forEach { addProperty(it, h.str(it)) }
                        addProperty("artwork_url", "")
                        song(h.str("song_id"))?.let { add("song", songJson(it)) }
                    }
                }))
                feed.add("top_albums", arrayOf(data.getAsJsonArray("albums").map { albumJson(it.asJsonObject) }))
                feed.add("categories", arrayOf(data.getAsJsonArray("categories").map { it.asJsonObject }.map { c ->
                    JsonObject().apply {
                        addProperty("key", c.str("key"))
                        addProperty("label", c.str("label"))
                        addProperty("icon", c.str("icon"))
                        addProperty("count", songs.count { it.str("language").equals(c.str("key"), true) })
                    }
                }))
                feed.add("popular_tracks", arrayOf(data.getAsJsonArray("popular_track_ids").mapNotNull { song(it.asString) }.map { songJson(it) }))
                feed.add("continue_listening", JsonArray())
                call.json(200, feed.toString())
            }
            p.startsWith("/api/music/album/") -> {
                val id = p.removePrefix("/api/music/album/")
                val album = data.getAsJsonArray("albums").map { it.asJsonObject }.firstOrNull { it.str("id") == id }
                if (album == null) call.json(404, """{"error":"Album not found"}""") else call.json(200, albumJson(album).toString())
            }
            p == "/api/music/category" -> {
                val lang = call.query["lang"] ?: ""
                val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
                val limit = (call.query["limit"]?.toIntOrNull() ?: 50).coerceAtLeast(1)
                val all = songs.filter { it.str("language").equals(lang, true) }
                val pageSongs = all.drop((page - 1) * limit).take(limit)
                call.json(200, JsonObject().apply {
                    addProperty("category", lang)
                    addProperty("page", page)
                    addProperty("limit", limit)
                    addProperty("total", all.size)
                    add("songs", arrayOf(pageSongs.map { songJson(it) }))
                    addProperty("has_more", page * limit < all.size)
                }.toString())
            }
            p == "/api/music/search" -> {
                val q = (call.query["q"] ?: "").trim().lowercase()
                val type = call.query["type"] ?: "all"
                fun hit(o: JsonObject, vararg keys: String) = q.isNotEmpty() && keys.any { o.str(it).lowercase().contains(q) }
                val found = if (type == "albums") emptyList() else songs.filter { hit(it, "title", "artist", "album") }
                val albums = if (type == "songs") emptyList() else data.getAsJsonArray("albums").map { it.asJsonObject }.filter { hit(it, "title", "artist") }
                call.json(200, JsonObject().apply {
                    add("songs", arrayOf(found.map { songJson(it) }))
                    add("albums", arrayOf(albums.map { albumJson(it) }))
                }.toString())
            }
            p == "/api/music/stream" || (p.startsWith("/static/music/") && p.endsWith(".wav")) -> {
                val id = if (p == "/api/music/stream") call.query["song_id"] ?: "" else p.removePrefix("/static/music/").removeSuffix(".wav")
                val s = song(id)
                if (s == null) call.json(404, """{"error":"Song not found"}""")
                else call.send(200, tone(s.str("id"), s.get("duration_seconds")?.asInt ?: 10), "audio/wav")
            }
            else -> return false
        }
        return true
    }

    /** A stereo 16-bit 8 kHz WAV (the player's audio processor takes stereo only): a sine tone whose pitch depends on the song id. */
    private fun tone(id: String, seconds: Int): ByteArray {
        val rate = 8000
        val samples = rate * seconds.coerceIn(1, 30)
        val freq = 220.0 + (id.hashCode() and 0xff) * 2
        val out = ByteArrayOutputStream()
        fun le(v: Int, n: Int) { for (i in 0 until n) out.write((v shr (8 * i)) and 0xff) }
        out.write("RIFF".toByteArray()); le(36 + samples * 4, 4); out.write("WAVE".toByteArray())
        out.write("fmt ".toByteArray()); le(16, 4); le(1, 2); le(2, 2); le(rate, 4); le(rate * 4, 4); le(4, 2); le(16, 2)
        out.write("data".toByteArray()); le(samples * 4, 4)
        for (i in 0 until samples) { val v = (Math.sin(2 * Math.PI * freq * i / rate) * 8000).toInt(); le(v, 2); le(v, 2) }
        return out.toByteArray()
    }
}
