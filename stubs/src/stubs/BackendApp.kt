// Stand-in for the backend routes the Application's start chain uses (app.auth2.ApiClient over
// com.miritro.app.network.ApiService and the telemetry uploader): the ad configuration, the
// premium status of a session, and the telemetry batches. Data: stubs/data/app.json.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.zip.GZIPInputStream

object BackendApp : Routes {
    private lateinit var adsConfig: JsonObject
    private lateinit var premium: JsonObject

    /** The telemetry events received, in order. */
    val telemetryEvents = JsonArray()

    @Synchronized
    override fun reset() {
        val data = JsonParser.parseString(File(StubServer.dataDir, "app.json").readText()).asJsonObject
        adsConfig = data.getAsJsonObject("ads_config")
        premium = data.getAsJsonObject("premium").getAsJsonObject("tokens")
        while (telemetryEvents.size() > 0) telemetryEvents.remove(0)
    }

    override fun handle(call: Call): Boolean {
        when {
            call.method == "GET" && call.path == "/ads/config" -> call.json(200, adsConfig.toString())
            call.method == "GET" && call.path == "/users/me/premium-status" -> premiumStatus(call)
            call.method == "POST" && call.path == "/t/batch" -> telemetryBatch(call)
            else -> return false
        }
        return true
    }

    private fun premiumStatus(call: Call) {
        val token = call.bearer
        if (token.isNullOrEmpty()) return call.json(401, """{"message":"Unauthorized"}""")
        val status = synchronized(this) { premium.getAsJsonObject(token) }
            ?: JsonObject().apply { addProperty("has_access", false); addProperty("status", "inactive") }
        call.json(200, JsonObject().apply { add("data", status) }.toString())
    }

    private fun telemetryBatch(call: Call) {
        val raw = call.exchange.requestBody.readBytes()
        val text = runCatching {
            if (call.header("Content-Encoding") == "gzip") GZIPInputStream(raw.inputStream()).readBytes().toString(Charsets.UTF_8)
            else raw.toString(Charsets.UTF_8)
        }.getOrNull()
        val batch = text?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
        val events = batch?.get("events")?.takeIf { it.isJsonArray }?.asJsonArray
        if (batch == null || events == null || batch.get("ctx")?.isJsonObject != true) {
            return call.json(400, """{"message":"Malformed batch"}""")
        }
        synchronized(this) { telemetryEvents.addAll(events) }
        call.json(200, """{"accepted":${events.size()}}""")
    }
}
