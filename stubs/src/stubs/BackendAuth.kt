// Stand-in for the backend's accounts (UserRepository): log in, register, guest sync, the account
// status the app polls, the watch progress the player posts, and the welcome-popup config on
// config.miritro.example.
// Users live in stubs/data/auth.json; a session token names its user. The admin routes (BackendAdmin)
// list, block and delete these same users.
package stubs

import org.json.JSONObject
import java.io.File
import java.util.UUID

object BackendAuth : Routes {
    class User(
        val id: String, val email: String, var name: String, val password: String?,
        val isAdmin: Boolean, val isPremium: Boolean, val premiumPlan: String,
        var blocked: Boolean, var reason: String,
    )

    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, String>() // token -> user id
    private var welcome = JSONObject()

    /** Watch progress the app posted, each with the session token it came with. */
    val history = mutableListOf<Pair<String?, JSONObject>>()

    @Synchronized
    override fun reset() {
        val data = JSONObject(File(StubServer.dataDir, "auth.json").readText())
        users.clear(); tokens.clear(); history.clear()
        val list = data.getJSONArray("users")
        for (i in 0 until list.length()) {
            val u = list.getJSONObject(i)
            users += User(
                u.getString("id"), u.getString("email"), u.getString("name"), u.optString("password").ifEmpty { null },
                u.optBoolean("isAdmin"), u.optBoolean("isPremium"), u.optString("premiumPlan", "Free Member"),
                u.optBoolean("blocked"), u.optString("reason"),
            )
            // Sessions the user already holds (the admin's standing token).
            u.optJSONArray("tokens")?.let { t -> for (j in 0 until t.length()) tokens[t.getString(j)] = u.getString("id") }
        }
        welcome = data.getJSONObject("welcome")
    }

    /** Blocks (or unblocks) the user with [email], as the admin panel does. */
    @Synchronized
    fun setBlocked(email: String, blocked: Boolean, reason: String = "") {
        val user = users.first { it.email.equals(email, ignoreCase = true) }
        user.blocked = blocked
        user.reason = reason
    }

    @Synchronized
    fun user(email: String): User? = users.firstOrNull { it.email.equals(email, ignoreCase = true) }

    /** The user a session token belongs to. */
    @Synchronized
    fun userForToken(token: String?): User? = users.firstOrNull { it.id == tokens[token] }

    /** Every user the backend keeps (registered and synced guests), as the admin routes list them. */
    @Synchronized
    fun allUsers(): List<User> = users.toList()

    /** Removes a user and ends its sessions. */
    @Synchronized
    fun delete(user: User) {
        users.remove(user)
        tokens.values.removeAll { it == user.id }
    }

    @Synchronized
    override fun handle(call: Call): Boolean {
        if (call.host == "config.miritro.example") {
            if (call.path != "/config.json") return false
            call.json(200, JSONObject().put("welcome", welcome).toString())
            return true
        }
        when ("${call.method} ${call.path}") {
            "POST /api/auth/login" -> login(call)
            "POST /api/auth/register" -> register(call)
            "POST /api/user/sync" -> sync(call)
            "GET /api/admin/users/status" -> status(call)
            "POST /api/user/history" -> { history += call.bearer to JSONObject(call.body); call.json(200, """{"ok":true}""") }
            else -> return false
        }
        return true
    }

    private fun error(call: Call, status: Int, message: String): Boolean {
        call.json(status, JSONObject().put("error", message).toString())
        return true
    }

    private fun session(call: Call, user: User) {
        val token = "tok_" + UUID.randomUUID()
        tokens[token] = user.id
        call.json(200, JSONObject()
            .put("token", token).put("id", user.id).put("email", user.email).put("name", user.name)
            .put("isPremium", user.isPremium).put("premiumPlan", user.premiumPlan).put("isAdmin", user.isAdmin)
            .toString())
    }

    private fun login(call: Call) {
        val body = JSONObject(call.body)
        val user = user(body.optString("email").trim())
        if (user == null || user.password == null || user.password != body.optString("password")) {
            error(call, 401, "Incorrect email or password")
            return
        }
        session(call, user)
    }

    private fun register(call: Call) {
        val body = JSONObject(call.body)
        val email = body.optString("email").trim()
        val password = body.optString("password")
        val name = body.optString("name").trim()
        if (email.isEmpty() || password.isEmpty() || name.isEmpty()) { error(call, 400, "Email, password and name are required"); return }
        if (!email.contains('@')) { error(call, 400, "Please enter a valid email address"); return }
        if (password.length < 6) { error(call, 400, "Password must be at least 6 characters"); return }
        if (user(email)?.password != null) { error(call, 409, "An account with this email already exists"); return }
        // The guest the app was before signing up becomes this account.
        users.removeAll { it.id == body.optString("guestId") || it.email.equals(email, ignoreCase = true) }
        val user = User("u_" + UUID.randomUUID().toString().take(8), email, name, password, false, false, "Free Member", false, "")
        users += user
        session(call, user)
    }

    private fun sync(call: Call) {
        val body = JSONObject(call.body)
        val id = body.optString("id")
        if (id.isEmpty()) { error(call, 400, "id is required"); return }
        val known = users.firstOrNull { it.id == id }
        if (known != null) known.name = body.optString("name", known.name)
        else users += User(id, body.optString("email"), body.optString("name"), null, false, false, "Free Guest", false, "")
        call.json(200, """{"ok":true}""")
    }

    private fun status(call: Call) {
        val user = users.firstOrNull { it.id == tokens[call.bearer] }
        if (user == null) { error(call, 401, "Unauthorized"); return }
        call.json(200, JSONObject().put("isBlocked", user.blocked).put("reason", user.reason).toString())
    }
}
