// Stand-in for the MovieBox API (h5-api.aoneroom.com/wefeed-h5api-bff: home token, subject search,
// detail with seasons, player domain), its player domain (mzfi.me: subject/play streams) and the CDN
// serving the streams and the subjects' covers (mb-cdn.example; each cover an image Call.image
// makes). Data: stubs/data/moviebox.json (subjects).
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.UUID

object MovieBoxApi : Site {
    private const val API = "h5-api.aoneroom.com"
    private const val PLAYER = "mzfi.me"
    private const val CDN = "mb-cdn.example"
    override val hosts = setOf(API, PLAYER, CDN)

    private var subjects: List<JsonObject> = emptyList()
    private val tokens = mutableSetOf<String>()

    override fun reset() {
        subjects = JsonParser.parseString(File(StubServer.dataDir, "moviebox.json").readText()).asJsonObject
            .getAsJsonArray("subjects").map { it.asJsonObject }
        tokens.clear()
    }

    private fun ok(call: Call, data: Any) = call.json(200, JsonObject().apply {
        addProperty("code", 0)
        if (data is String) addProperty("data", data) else add("data", data as JsonObject)
    }.toString())

    override fun handle(call: Call): Boolean {
        val route = call.path.removePrefix("/wefeed-h5api-bff")
        if (call.host == CDN) {
            if (subjects.any { it.get("cover").asString.endsWith(call.path) }) call.image()
            else if (call.path.startsWith("/streams/")) call.send(200, ByteArray(1024), "video/mp4") else return false
            return true
        }
        if (route == "/home") {
            val token = UUID.randomUUID().toString()
            tokens += token
            call.send(200, """{"code":0,"data":{}}""".toByteArray(), "application/json", mapOf("x-user" to """{"token":"$token"}"""))
            return true
        }
        if (call.bearer !in tokens) { call.json(401, """{"code":401,"message":"token invalid"}"""); return true }
        when {
            call.host == API && route == "/subject/search" && call.method == "POST" -> {
                val body = JsonParser.parseString(call.body).asJsonObject
                val keyword = body.get("keyword")?.asString?.trim()?.lowercase() ?: ""
                val perPage = body.get("perPage")?.asInt ?: 10
                val items = JsonArray()
                subjects.filter { keyword.isNotEmpty() && it.get("title").asString.lowercase().contains(keyword) }.take(perPage).forEach { s ->
                    items.add(JsonObject().apply {
                        listOf("subjectId", "title", "detailPath", "imdbRatingValue", "releaseDate", "description").forEach { addProperty(it, s.get(it).asString) }
                        addProperty("subjectType", s.get("subjectType").asInt)
                        add("cover", JsonObject().apply { addProperty("url", s.get("cover").asString) })
                    })
                }
                ok(call, JsonObject().apply { add("items", items) })
            }
            call.host == API && route == "/detail" -> {
                val s = subjects.firstOrNull { it.get("detailPath").asString == call.query["detailPath"] }
                    ?: run { call.json(404, """{"code":404,"message":"not found"}"""); return true }
                ok(call, JsonObject().apply {
                    add("subject", JsonObject().apply { addProperty("subjectId", s.get("subjectId").asString); addProperty("title", s.get("title").asString) })
                    add("resource", JsonObject().apply { add("seasons", s.getAsJsonArray("seasons")) })
                })
            }
            call.host == API && route == "/media-player/get-domain" -> ok(call, "https://$PLAYER")
            call.host == PLAYER && route == "/subject/play" -> {
                val s = subjects.firstOrNull { it.get("subjectId").asString == call.query["subjectId"] }
                    ?: run { call.json(404, """{"code":404,"message":"not found"}"""); return true }
                val se = call.query["se"]?.toIntOrNull() ?: 0
                val ep = call.query["ep"]?.toIntOrNull() ?: 0
                val isSeries = s.get("subjectType").asInt == 2
                val exists = if (isSeries) s.getAsJsonArray("seasons").any { it.asJsonObject.get("se").asInt == se && ep in 1..it.asJsonObject.get("maxEp").asInt }
                             else se == 0 && ep == 0
                val streams = JsonArray()
                if (exists) listOf(1080 to 1_900_000_000L, 720 to 950_000_000L, 480 to 420_000_000L).forEach { (res, size) ->
                    streams.add(JsonObject().apply {
                        addProperty("resolutions", res)
                        addProperty("url", "https://$CDN/streams/${s.get("subjectId").asString}-s${se}e$ep-${res}p.mp4")
                        addProperty("size", if (isSeries) size / 3 else size)
                        addProperty("duration", if (isSeries) 2700 else 7200)
                        addProperty("name", "${res}P")
                    })
                }
                ok(call, JsonObject().apply { add("streams", streams) })
            }
            else -> return false
        }
        return true
    }
}
