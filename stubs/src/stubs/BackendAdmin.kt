// Stand-in for the backend's admin user routes: GET /api/admin/users lists the users BackendAuth keeps,
// PUT /api/admin/users/{id}/status {status} blocks or unblocks one (the status BackendAuth serves the app
// follows), DELETE /api/admin/users/{id} removes one; each only for an admin's session token.
package stubs

import org.json.JSONArray
import org.json.JSONObject

object BackendAdmin : Routes {
    fun isAdmin(token: String?): Boolean = BackendAuth.userForToken(token)?.isAdmin == true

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
        val users = BackendAuth.allUsers()
        if (route == "list") {
            val list = JSONArray()
            users.forEach { u ->
                list.put(JSONObject().put("id", u.id).put("email", u.email).put("name", u.name)
                    .put("is_admin", u.isAdmin).put("is_premium", u.isPremium).put("status", if (u.blocked) "blocked" else "active"))
            }
            call.json(200, JSONObject().put("users", list).toString())
            return true
        }
        val user = users.firstOrNull { it.id == id } ?: run { call.json(404, """{"error":"User not found"}"""); return true }
        if (route == "delete") {
            BackendAuth.delete(user)
        } else {
            val status = JSONObject(call.body).optString("status")
            if (status !in setOf("active", "blocked")) { call.json(400, """{"error":"Invalid status"}"""); return true }
            BackendAuth.setBlocked(user.email, status == "blocked")
        }
        call.json(200, """{"success":true}""")
        return true
    }
}
