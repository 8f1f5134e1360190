// Stand-in for the backend's scraper-domain routes: GET /api/config/scraper-domains hands the
// mirror bases; the admin PUT /api/admin/scrapers/update {source_key, base_url} changes them.
// Data: stubs/data/scrapers.json.
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object BackendScrapers : Routes {
    private var domains = JsonObject()

    override fun reset() {
        domains = JsonParser.parseString(File(StubServer.dataDir, "scrapers.json").readText()).asJsonObject.getAsJsonObject("domains")
    }

    override fun handle(call: Call): Boolean {
        when {
            call.method == "GET" && call.path == "/api/config/scraper-domains" ->
                call.json(200, JsonObject().apply { add("domains", domains) }.toString())
            call.method == "PUT" && call.path == "/api/admin/scrapers/update" -> {
                if (!BackendAdmin.isAdmin(call.bearer)) { call.json(403, """{"error":"Admin access required"}"""); return true }
                val body = JsonParser.parseString(call.body).asJsonObject
                val key = body.get("source_key")?.asString ?: ""
                val url = body.get("base_url")?.asString ?: ""
                if (key !in setOf("vegamovies", "rogmovies") || !url.startsWith("http")) {
                    call.json(400, """{"error":"Invalid source_key or base_url"}"""); return true
                }
                domains.addProperty(key, url)
                call.json(200, """{"success":true}""")
            }
            else -> return false
        }
        return true
    }
}
