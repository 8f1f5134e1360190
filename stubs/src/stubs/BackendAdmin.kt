// Stand-in for the backend's admin user routes: GET /api/admin/users lists the registered users,
// PUT /api/admin/users/{id}/status {status} blocks or unblocks one, DELETE /api/admin/users/{id}
// removes one; each only for an admin token. Data: stubs/data/admin-users.json.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

object BackendAdmin : Routes {
    private var adminTokens = setOf<String>()
    private var users = JsonArray()

    override fun reset() {
        val data = JsonParser.parseString(File(StubServer.dataDir, "admin-users.json").readText()).asJsonObject
        adminTokens = data.getAsJsonArray("admin_tokens").map { it.asString }.toSet()
        users = data.getAsJsonArray("users")
    }

    fun isAdmin(token: String?): Boolean = token != null && token in adminTokens

    private fun find(id: String): JsonObject? = users.map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }

    override fun handle(call: Call): Boolean {
        if (!call.path.startsWith("/api/admin/users")) return false
        val id = call.path.removePrefix("/api/admin/users").trim('/').substringBefore('/')
        val route = when {
            call.method == "GET" && call.path == "/api/admin/users" -> "list"
            call.method == "PUT" && call.path == "/api/admin/users/$id/status" && id.isNotEmpty() -> "status"
            call.method == "DELETE" && call.path == "/api/admin/users/$id" && id.isNotEmpty() -> "delete"
            else -> return false
        }
        if (!isAdmin(call.bearer)) { call.json(403, """{"error":"Admin access required"}"""); return true }
        if (route == "list") { call.json(200, JsonObject().apply { add("users", users) }.toString()); return true }
        val user = find(id) ?: run { call.json(404, """{"error":"User not found"}"""); return true }
        if (route == "delete") {
            users.remove(user)
        } else {
            val status = JsonParser.parseString(call.body).asJsonObject.get("status")?.asString
            if (status !in setOf("active", "blocked")) { call.json(400, """{"error":"Invalid status"}"""); return true }
            user.addProperty("status", status)
        }
        call.json(200, """{"success":true}""")
        return true
    }
}
