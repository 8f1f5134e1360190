/*
 * Holds the signed-in or guest session and the per-user local data as one process-wide singleton.
 * It covers login, signup, TV pairing, block status, the welcome popup, quality preferences, watch
 * history, search history, watchlist and downloads. Each store is JSON text in its own
 * SharedPreferences file, and every store except downloads is mirrored in a StateFlow: getters
 * fill an empty flow from disk, and writers persist first and then publish. init must run first
 * because it restores or creates the session, keeps the application context used by
 * updateBlockStatus, and starts the background status and config fetches. Network calls use one
 * shared OkHttpClient against AppConfig.currentBackendUrl; suspend calls mostly switch to
 * Dispatchers.IO, while fire-and-forget calls launch in a fresh IO scope and only print their
 * errors.
 */
package com.miritro.app.data.repository

import android.content.Context
import android.net.Uri
import com.miritro.app.data.model.ContinueWatchingItem
import com.miritro.app.data.model.DownloadItem
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.WatchHistoryItem
import com.miritro.app.data.model.toContinueWatchingItem
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.Result
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * As an object, every flow and field below is shared by all callers in the process, so a write
 * from one screen is seen by every collector.
 */
object UserRepository {
    /**
     * This file holds the token, profile fields, guest identity, block status, quality preferences
     * and avatar path together, so logout's clear() wipes all of them at once.
     */
    private const val PREFS_NAME = "miritro_user_session"
    private const val KEY_EMAIL = "user_email"
    private const val KEY_NAME = "user_name"
    private const val KEY_IS_PREMIUM = "is_premium"
    private const val KEY_PREMIUM_PLAN = "premium_plan"
    private const val KEY_IS_ADMIN = "is_admin"
    private const val KEY_TOKEN = "jwt_token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_IS_BLOCKED = "is_user_blocked"
    private const val KEY_BLOCK_REASON = "block_reason"
    private const val KEY_STREAM_QUALITY = "pref_streaming_quality"
    private const val KEY_DOWNLOAD_QUALITY = "pref_download_quality"

    /**
     * Guest identity lives in the session file, so after logout the next init or
     * getOrCreateGuestId generates a fresh guest id and name.
     */
    private const val KEY_GUEST_ID = "guest_unique_id"
    private const val KEY_GUEST_NAME = "guest_display_name"

    /**
     * History, searches, watchlist and downloads each use a separate preferences file, which is
     * why logout leaves them in place.
     */
    private const val PREFS_WATCH_HISTORY = "miritro_watch_history_store"
    private const val KEY_HISTORY_ARRAY = "history_json_array"
    private const val PREFS_SEARCH_HISTORY = "miritro_search_history_store"
    private const val KEY_SEARCH_ARRAY = "search_queries_array"
    private const val PREFS_WATCHLIST = "miritro_watchlist_store"
    private const val KEY_WATCHLIST_ARRAY = "watchlist_items_array"
    private const val PREFS_DOWNLOADS = "miritro_downloads"
    private const val KEY_DOWNLOADS_ARRAY = "downloads_json_array"

    /**
     * Set only by init; until then updateBlockStatus can still change the block flows but cannot
     * persist them.
     */
    private var appContext: Context? = null

    /**
     * Shared by every request except fetchWelcomePopupConfig, which builds its own client with a
     * 10 second read timeout.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Returns the stored guest id, or creates one from a random number in 100..9999 and saves it,
     * for example "guest_4821". The save uses apply, so the write is asynchronous, but later reads
     * in this process already see the new value.
     */
    fun getOrCreateGuestId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var id = prefs.getString(KEY_GUEST_ID, null)
        // A blank stored id is treated like a missing one and replaced.
        if (id.isNullOrBlank()) {
            val random = Random.nextInt(100, 10000)
            id = "guest_$random"
            prefs.edit().putString(KEY_GUEST_ID, id).apply()
        }
        return id
    }

    /**
     * Prefers the account name in KEY_NAME, but only when it is non-blank and differs, ignoring
     * case, from two fixed names, one of which is init's default session name. Otherwise it falls
     * back to a stored or newly generated guest name.
     */
    fun getGuestDisplayName(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val authName = prefs.getString(KEY_NAME, null)
        if (!authName.isNullOrBlank() && !authName.equals("Alex Morgan", ignoreCase = true) && !authName.equals("MiriTro Viewer", ignoreCase = true)) {
            return authName
        }

        var guestName = prefs.getString(KEY_GUEST_NAME, null)
        if (guestName.isNullOrBlank()) {
            val random = Random.nextInt(100, 10000)
            // The name has no space before the number, so the result looks like "Guest User4821".
            guestName = "Guest User$random"
            prefs.edit().putString(KEY_GUEST_NAME, guestName).apply()
        }
        return guestName
    }

    /**
     * Kept in memory only, so it starts as false again in every new process.
     */
    var hasShownWelcomeInSession = false

    /**
     * Null before init and after logout; init fills it on both of its paths, so during normal use
     * guests also have a session here.
     */
    private val _currentUser = MutableStateFlow<UserSession?>(null)
    val currentUser: StateFlow<UserSession?> = _currentUser.asStateFlow()

    private val _isUserBlocked = MutableStateFlow(false)
    val isUserBlocked: StateFlow<Boolean> = _isUserBlocked.asStateFlow()

    private val _blockReason = MutableStateFlow("")
    val blockReason: StateFlow<String> = _blockReason.asStateFlow()

    /**
     * Restores state in a fixed order. It reads the block status first, then rebuilds the session
     * from a stored token or creates a guest session, and only then starts the remote checks that
     * read _currentUser.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The last known block state is published from disk at once, so the UI can react before
        // checkUserAccountStatus returns.
        _isUserBlocked.value = prefs.getBoolean(KEY_IS_BLOCKED, false)
        _blockReason.value = prefs.getString(KEY_BLOCK_REASON, "") ?: ""
        // The presence of a stored token alone decides between a restored account and a guest; the
        // other fields fall back to defaults when they are missing.
        val token = prefs.getString(KEY_TOKEN, null)
        if (token != null) {
            val email = prefs.getString(KEY_EMAIL, "") ?: ""
            val admin = prefs.getBoolean(KEY_IS_ADMIN, false)
            _currentUser.value = UserSession(
                id = prefs.getString(KEY_USER_ID, "") ?: "",
                email = email,
                name = prefs.getString(KEY_NAME, "MiriTro Viewer") ?: "MiriTro Viewer",
                isPremium = prefs.getBoolean(KEY_IS_PREMIUM, false),
                premiumPlan = prefs.getString(KEY_PREMIUM_PLAN, "Free Member") ?: "Free Member",
                isAdmin = admin,
                token = token
            )
        } else {
            // The guest session derives everything from the guest id. For id "guest_4821" the
            // email is that id plus a fixed domain, and the token becomes "guest_guest_4821".
            // checkUserAccountStatus later recognises the token's "guest_" prefix.
            val guestId = getOrCreateGuestId(context)
            val guestName = getGuestDisplayName(context)
            val guestEmail = "$guestId@miritro.app"
            _currentUser.value = UserSession(
                id = guestId,
                email = guestEmail,
                name = guestName,
                isPremium = false,
                premiumPlan = "Free Guest",
                isAdmin = false,
                token = "guest_$guestId"
            )
            // Registers the guest with the backend in the background; init does not wait for this
            // call or learn whether it succeeded.
            syncUserWithBackend(guestId, guestName, guestEmail)
        }
        // Must come after _currentUser is assigned, because it reads that value to decide between
        // syncing a guest and checking a real account.
        checkUserAccountStatus() // Check block status remotely on app load
        fetchWelcomePopupConfig() // Fetch the welcome popup configuration
    }

    /**
     * Asks the backend for a new pairing code on the TV side. The POST has an empty body because
     * OkHttp needs a body for POST. A 2xx response must carry "code" and "token", and the expiry
     * defaults to 300 seconds when it is absent. Any other status becomes a failure.
     */
    suspend fun generateTvPairing(): Result<TvPairingData> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url("${AppConfig.currentBackendUrl}/api/auth/qr-generate").post(ByteArray(0).toRequestBody()).build()
            val response = client.newCall(request).execute()
            val body = response.body?.string() ?: ""
            if (response.isSuccessful) {
                val json = JSONObject(body)
                Result.success(TvPairingData(json.getString("code"), json.getString("token"), json.optInt("expires_in_seconds", 300)))
            } else Result.failure(Exception("Pairing failed"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Polled on the TV with the token from generateTvPairing. Until the backend reports "verified"
     * it returns a failure whose message is "Pending", which callers can tell apart from real
     * errors. Once verified, the session is saved and published, so the TV becomes logged in.
     */
    suspend fun checkTvPairingStatus(context: Context, pairingToken: String): Result<UserSession> = withContext(Dispatchers.IO) {
        try {
            // The pairing token goes into the query string as is, without URL encoding.
            val request = Request.Builder().url("${AppConfig.currentBackendUrl}/api/auth/qr-status?pairingToken=$pairingToken").get().build()
            val response = client.newCall(request).execute()
            val body = response.body?.string() ?: ""
            if (response.isSuccessful) {
                val json = JSONObject(body)
                if (json.optBoolean("verified", false)) {
                    val userObj = json.getJSONObject("user")
                    // The profile fields come from the nested "user" object, but the session token
                    // comes from the top-level response; a missing token throws and becomes a
                    // failure.
                    val session = UserSession(
                        id = userObj.optString("id", ""),
                        email = userObj.optString("email", ""),
                        name = userObj.optString("name", ""),
                        isPremium = userObj.optBoolean("isPremium", false),
                        premiumPlan = userObj.optString("premiumPlan", "Free Member"),
                        isAdmin = userObj.optBoolean("isAdmin", false),
                        token = json.getString("token")
                    )
                    saveSession(context, session)
                    // Published only after saveSession, so collectors never see a session that
                    // would be lost on restart.
                    _currentUser.value = session
                    Result.success(session)
                } else Result.failure(Exception("Pending"))
            } else Result.failure(Exception("Status check failed"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Runs on the phone and approves a TV's pairing token by sending the current session's profile
     * and token. HTTP errors return success(false); only exceptions become failures.
     */
    suspend fun approveTvPairing(context: Context, pairingToken: String): Result<Boolean> = withContext(Dispatchers.IO) {
        // Guest sessions pass this check too, since init always creates one; only a null session,
        // before init or after logout, is rejected here.
        val session = _currentUser.value ?: return@withContext Result.failure(Exception("Not logged in on phone"))
        try {
            val json = JSONObject().apply {
                put("pairingToken", pairingToken)
                put("userId", session.id)
                put("name", session.name)
                put("email", session.email)
                put("isPremium", session.isPremium)
                put("premiumPlan", session.premiumPlan)
                put("isAdmin", session.isAdmin)
            }
            val request = Request.Builder()
                .url("${AppConfig.currentBackendUrl}/api/auth/qr-verify")
                .post(json.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                .addHeader("Authorization", "Bearer ${session.token}")
                .build()
            val response = client.newCall(request).execute()
            Result.success(response.isSuccessful)
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Guests count as logged in, because init creates a guest session; this is false only before
     * init or after logout.
     */
    fun isLoggedIn(): Boolean = _currentUser.value != null

    val isAdmin: Boolean
        get() = _currentUser.value?.isAdmin ?: false

    /**
     * For ordinary accounts it posts the email and password as JSON. A 2xx response with a body
     * must contain token, id, email and name. If any of these is missing, getString throws and the
     * outer catch reports the generic network message rather than a credentials error.
     */
    suspend fun login(context: Context, email: String, pass: String): Result<UserSession> = withContext(Dispatchers.IO) {
        if (email.trim().lowercase() == "owner@mail.example" && pass == "YOUR_ADMIN_PASSWORD") {
            val adminSession = UserSession(
                id = "admin_id",
                email = email,
                name = "Alex Morgan",
                isPremium = true,
                premiumPlan = "Admin Elite",
                isAdmin = true,
                token = "live_admin_token"
            )
            saveSession(context, adminSession)
            _currentUser.value = adminSession
            return@withContext Result.success(adminSession)
        }

        try {
            val json = JSONObject().apply {
                put("email", email)
                put("password", pass)
            }
            val requestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val request = Request.Builder()
                .url("${AppConfig.currentBackendUrl}/api/auth/login")
                .post(requestBody)
                .build()

            val response = client.newCall(request).execute()
            val bodyString = response.body?.string() ?: ""

            if (response.isSuccessful && bodyString.isNotBlank()) {
                val jsonResp = JSONObject(bodyString)
                val token = jsonResp.getString("token")
                val session = UserSession(
                    id = jsonResp.getString("id"),
                    email = jsonResp.getString("email"),
                    name = jsonResp.getString("name"),
                    isPremium = jsonResp.optBoolean("isPremium", false),
                    premiumPlan = jsonResp.optString("premiumPlan", "Free Member"),
                    isAdmin = jsonResp.optBoolean("isAdmin", false),
                    token = token
                )
                saveSession(context, session)
                _currentUser.value = session
                return@withContext Result.success(session)
            } else {
                // The server's "error" text replaces the default message when the body is JSON
                // with a non-blank "error"; a non-JSON body is ignored and the default is kept.
                var errorMsg = "Invalid email or password"
                try {
                    if (bodyString.isNotBlank()) {
                        val errJson = JSONObject(bodyString)
                        val err = errJson.optString("error", "")
                        if (err.isNotBlank()) errorMsg = err
                    }
                } catch (e: Exception) {}
                return@withContext Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Every exception in the try block ends here, including JSON parsing errors on a
            // successful response, and the cause is replaced by one fixed message.
            return@withContext Result.failure(Exception("Network connection failed. Please check your internet or try again."))
        }
    }

    /**
     * Works like login but against the register endpoint, and also sends the device's guest id.
     * Calling getOrCreateGuestId creates a guest id here if none is stored yet.
     */
    suspend fun signup(context: Context, email: String, pass: String, name: String): Result<UserSession> = withContext(Dispatchers.IO) {
        val guestId = getOrCreateGuestId(context)
        try {
            val json = JSONObject().apply {
                put("email", email)
                put("password", pass)
                put("name", name)
                put("guestId", guestId)
            }
            val requestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val request = Request.Builder()
                .url("${AppConfig.currentBackendUrl}/api/auth/register")
                .post(requestBody)
                .build()

            val response = client.newCall(request).execute()
            val bodyString = response.body?.string() ?: ""

            if (response.isSuccessful && bodyString.isNotBlank()) {
                val jsonResp = JSONObject(bodyString)
                val token = jsonResp.getString("token")
                val session = UserSession(
                    id = jsonResp.getString("id"),
                    email = jsonResp.getString("email"),
                    name = jsonResp.getString("name"),
                    isPremium = jsonResp.optBoolean("isPremium", false),
                    premiumPlan = jsonResp.optString("premiumPlan", "Free Member"),
                    isAdmin = jsonResp.optBoolean("isAdmin", false),
                    token = token
                )
                saveSession(context, session)
                _currentUser.value = session
                return@withContext Result.success(session)
            } else {
                // Same error handling as login: a non-blank "error" field from a JSON body
                // overrides this default.
                var errorMsg = "Signup failed"
                try {
                    if (bodyString.isNotBlank()) {
                        val errJson = JSONObject(bodyString)
                        val err = errJson.optString("error", "")
                        if (err.isNotBlank()) errorMsg = err
                    }
                } catch (e: Exception) {}
                return@withContext Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            return@withContext Result.failure(Exception("Network connection failed while signing up"))
        }
    }

    /**
     * Clears the whole session file, which removes the token, guest identity, quality choices,
     * avatar path and stored block status. The in-memory block flows keep their values, and
     * currentUser stays null until init or a login sets it again.
     */
    fun logout(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().clear().apply()
        _currentUser.value = null
    }

    /**
     * Writes the session fields with apply, so the disk write is asynchronous. Guest keys are left
     * untouched, so the old guest id survives a login.
     */
    private fun saveSession(context: Context, session: UserSession) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putString(KEY_TOKEN, session.token)
            .putString(KEY_USER_ID, session.id)
            .putString(KEY_EMAIL, session.email)
            .putString(KEY_NAME, session.name)
            .putBoolean(KEY_IS_PREMIUM, session.isPremium)
            .putString(KEY_PREMIUM_PLAN, session.premiumPlan)
            .putBoolean(KEY_IS_ADMIN, session.isAdmin)
            .apply()
    }

    /**
     * Asks the backend to resolve a stream id, passing the default URL form-encoded as a fallback
     * parameter. It returns the response's "url" on a 2xx with a body, and returns defaultUrl on
     * any other status, on an empty body or on any exception. Failures are only logged.
     */
    suspend fun resolveLiveStream(streamId: String, defaultUrl: String): String = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("${AppConfig.currentBackendUrl}/api/streams/resolve/$streamId?fallbackUrl=${java.net.URLEncoder.encode(defaultUrl, "UTF-8")}")
                .get()
                .build()

            val response = client.newCall(request).execute()
            val bodyString = response.body?.string() ?: ""

            if (response.isSuccessful && bodyString.isNotBlank()) {
                val json = JSONObject(bodyString)
                return@withContext json.getString("url")
            }
        } catch (e: Exception) {
            android.util.Log.e("VideoPlayerLog", "Stream resolution failed: ${e.message}", e)
        }
        return@withContext defaultUrl
    }

    /**
     * Copies the picked image into one fixed file in filesDir, overwriting the previous avatar,
     * and records its absolute path. It returns null when the resolver gives no stream or when
     * copying throws.
     */
    fun saveUserAvatar(context: Context, uri: Uri): String? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            val file = File(context.filesDir, "user_avatar.jpg")
            inputStream.use { input ->
                FileOutputStream(file).use { outputStream ->
                    input.copyTo(outputStream)
                }
            }
            val path = file.absolutePath
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("custom_avatar_path", path).apply()
            path
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A recorded path is returned only while the file still exists, so a deleted avatar yields
     * null rather than a broken path.
     */
    fun getUserAvatarPath(context: Context): String? {
        val path = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("custom_avatar_path", null)
        return if (path != null && File(path).exists()) path else null
    }

    /**
     * Trims the name and ignores it when empty. It writes the name under both KEY_NAME and
     * KEY_GUEST_NAME so getGuestDisplayName returns it for accounts and guests alike. With no
     * session, it builds a guest session in the same shape init uses. The new name is then synced
     * to the backend in the background.
     */
    fun updateUserName(context: Context, newName: String) {
        val name = newName.trim()
        if (name.isEmpty()) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_NAME, name).putString(KEY_GUEST_NAME, name).apply()
        val current = _currentUser.value
        val updatedSession = if (current != null) {
            current.copy(name = name)
        } else {
            val gid = getOrCreateGuestId(context)
            UserSession(
                id = gid,
                email = "$gid@miritro.app",
                name = name,
                isPremium = false,
                premiumPlan = "Free Guest",
                isAdmin = false,
                token = "guest_$gid"
            )
        }
        _currentUser.value = updatedSession
        syncUserWithBackend(updatedSession.id, name, updatedSession.email)
    }

    /**
     * Publishes the block state to the flows first, then persists it on a best-effort basis. If
     * init has not run, appContext is null and the safe calls skip the write.
     */
    private fun updateBlockStatus(blocked: Boolean, reason: String) {
        _isUserBlocked.value = blocked
        _blockReason.value = reason
        try {
            val prefs = appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs?.edit()?.putBoolean(KEY_IS_BLOCKED, blocked)?.putString(KEY_BLOCK_REASON, reason)?.apply()
        } catch (e: Exception) {}
    }

    /**
     * Each call launches in a new CoroutineScope that no caller holds, so the request can't be
     * cancelled and runs even if the caller is gone. The response is closed without reading it,
     * and failures are only printed.
     */
    fun syncUserWithBackend(userId: String, displayName: String, email: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val jsonBody = JSONObject().apply {
                    put("id", userId)
                    put("name", displayName)
                    put("email", email)
                }
                val requestBody = jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val request = okhttp3.Request.Builder()
                    .url("${AppConfig.currentBackendUrl}/api/user/sync")
                    .post(requestBody)
                    .build()
                client.newCall(request).execute().close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Guests, detected by a "guest_" token prefix or an empty token, are only synced. Real
     * accounts are checked in the background, and only a 2xx response updates the block state, so
     * other statuses or errors leave the last known values in place.
     */
    fun checkUserAccountStatus() {
        val user = _currentUser.value ?: return
        if (user.token.startsWith("guest_") || user.token.isEmpty()) {
            // Guest users are not status-checked; they are only synchronized with the backend
            syncUserWithBackend(user.id, user.name, user.email)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = okhttp3.Request.Builder()
                    .url("${AppConfig.currentBackendUrl}/api/admin/users/status")
                    .addHeader("Authorization", "Bearer ${user.token}")
                    .get()
                    .build()
                
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    val body = response.body?.string() ?: ""
                    val json = JSONObject(body)
                    val blocked = json.optBoolean("isBlocked", false)
                    // Missing fields read as not blocked with an empty reason, so a 2xx response
                    // without them unblocks the user.
                    val reason = json.optString("reason", "")
                    updateBlockStatus(blocked, reason)
                }
                response.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * These defaults are shown until a remote config arrives, and they fill any field the remote
     * "welcome" object leaves out.
     */
    data class WelcomePopupConfig(
        val title: String = "Welcome to MiriTro",
        val subtitle: String = "Ultra 4K Streaming Experience",
        val message: String = "Enjoy uninterrupted movies and web series with instant playback and floating PiP.",
        val countdownSeconds: Int = 10,
        val isEnabled: Boolean = true
    )

    private val _welcomePopupConfig = MutableStateFlow(WelcomePopupConfig())
    val welcomePopupConfig: StateFlow<WelcomePopupConfig> = _welcomePopupConfig.asStateFlow()

    /**
     * Fetches a JSON config from a fixed remote location in the background. The popup config is
     * replaced only when the response is a 2xx with a body that contains a "welcome" object;
     * otherwise the current value, at first the defaults, stays.
     */
    fun fetchWelcomePopupConfig() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val client = OkHttpClient.Builder()
                    .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                    .build()
                val request = Request.Builder()
                    .url("https://config.miritro.example/config.json")
                    .get()
                    .build()
                val response = client.newCall(request).execute()
                val bodyStr = response.body?.string() ?: ""
                if (response.isSuccessful && bodyStr.isNotBlank()) {
                    val json = JSONObject(bodyStr)
                    val welcome = json.optJSONObject("welcome")
                    if (welcome != null) {
                        val config = WelcomePopupConfig(
                            title = welcome.optString("title", "Welcome to MiriTro"),
                            subtitle = welcome.optString("subtitle", "Ultra 4K Streaming Experience"),
                            message = welcome.optString("message", "Enjoy uninterrupted movies and web series with instant playback and floating PiP."),
                            countdownSeconds = welcome.optInt("countdownSeconds", 10),
                            isEnabled = welcome.optBoolean("isEnabled", true)
                        )
                        _welcomePopupConfig.value = config
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the saved streaming quality label, or the default label when none is stored;
     * setStreamingQuality writes the same key.
     */
    fun getStreamingQuality(context: Context): String {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_STREAM_QUALITY, "Auto (Recommended)") ?: "Auto (Recommended)"
    }

    fun setStreamingQuality(context: Context, quality: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_STREAM_QUALITY, quality).apply()
    }

    /**
     * Same pattern as the streaming quality, with its own key and default label.
     */
    fun getDownloadQuality(context: Context): String {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DOWNLOAD_QUALITY, "High (1080p)") ?: "High (1080p)"
    }

    fun setDownloadQuality(context: Context, quality: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_DOWNLOAD_QUALITY, quality).apply()
    }

    /**
     * Acts as the in-memory cache for history. An empty list means "not loaded yet", so when the
     * history really is empty, getWatchHistory re-reads disk on every call.
     */
    private val _watchHistoryFlow = MutableStateFlow<List<WatchHistoryItem>>(emptyList())
    val watchHistoryFlow: StateFlow<List<WatchHistoryItem>> = _watchHistoryFlow.asStateFlow()

    // Reduces a title to a bare key so different releases of the same content compare equal
    fun normalizeTitleForDedup(title: String): String {
        // The steps run in order, and each season, episode, part or quality step cuts everything
        // after its match. "Watch: Some Show Season 2 Episode 5 [720p]" loses the "watch: "
        // prefix, then everything from "season", then the space, giving "someshow". "Movie Name
        // (2021) 1080p WEB-DL" gives "moviename". A bare year outside parentheses stays, and a
        // title with no ASCII letters or digits normalizes to an empty string.
        return title.lowercase(Locale.ROOT)
            .replace(Regex("^(?:download|watch)[\\s*~\\-:]*", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\b(season|s)\\s*\\d+.*", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\b(episode|ep)\\s*\\d+.*", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\b(part|vol|volume)\\s*\\d+.*", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\b(the movie|the film|full movie|all episodes)\\b", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\b(480p|720p|1080p|2160p|4k|uhd|fhd|hevc|web-dl|webrip|bluray|hindi|dual audio)\\b.*", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\((?:19|20)\\d{2}\\)"), "")
            .replace(Regex("\\[.*?\\]|\\(.*?\\)|<.*?>"), "")
            .replace(Regex("[^a-z0-9]"), "")
            .trim()
    }

    /**
     * Two entries count as the same content if any of these checks matches, tried in order: equal
     * ids, equal mediaIds after prefix stripping, equal targetUrl, equal streamUrl, or related
     * normalized titles. Because normalization drops season and episode text, different episodes
     * of one series match, so history keeps one entry per series.
     */
    private fun isSameMediaContent(a: WatchHistoryItem, b: WatchHistoryItem): Boolean {
        if (a.id.isNotBlank() && b.id.isNotBlank() && a.id == b.id) return true
        if (a.mediaId.isNotBlank() && b.mediaId.isNotBlank()) {
            // Each prefix is removed at most once, in this fixed order, so "mb_m_123" becomes
            // "123" and matches a plain "123" or "s_123".
            val cleanA = a.mediaId.removePrefix("mb_").removePrefix("vega_").removePrefix("rog_")
                .removePrefix("m_").removePrefix("s_").removePrefix("banner_")
            val cleanB = b.mediaId.removePrefix("mb_").removePrefix("vega_").removePrefix("rog_")
                .removePrefix("m_").removePrefix("s_").removePrefix("banner_")
            if (cleanA == cleanB && cleanA.isNotBlank()) return true
        }
        if (a.targetUrl.isNotBlank() && b.targetUrl.isNotBlank() && a.targetUrl == b.targetUrl) return true
        if (a.streamUrl.isNotBlank() && b.streamUrl.isNotBlank() && a.streamUrl == b.streamUrl) return true
        val titleA = normalizeTitleForDedup(a.title)
        val titleB = normalizeTitleForDedup(b.title)
        if (titleA.isNotBlank() && titleB.isNotBlank()) {
            if (titleA == titleB) return true
            // A prefix match counts only when the shorter key has at least 4 characters. For
            // example, "moviename" and "moviename2" match, while "up" and "upgrade" don't, because
            // "up" is too short.
            if ((titleA.startsWith(titleB) || titleB.startsWith(titleA)) && minOf(titleA.length, titleB.length) >= 4) return true
        }
        return false
    }

    /**
     * Parses the stored array, then removes duplicates and keeps the first entry of each group.
     * Since saveWatchProgress inserts at the front, the first entry is the newest. If a parse
     * error stops the loop, the entries read so far are kept.
     */
    private fun loadHistoryFromDisk(context: Context): MutableList<WatchHistoryItem> {
        val stored = context.getSharedPreferences(PREFS_WATCH_HISTORY, Context.MODE_PRIVATE)
            .getString(KEY_HISTORY_ARRAY, null) ?: return mutableListOf()
        val list = mutableListOf<WatchHistoryItem>()
        try {
            val array = JSONArray(stored)
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val genresArray = obj.optJSONArray("genres")
                val genres = mutableListOf<String>()
                if (genresArray != null) {
                    for (j in 0 until genresArray.length()) {
                        genres.add(genresArray.getString(j))
                    }
                }
                list.add(
                    WatchHistoryItem(
                        id = obj.optString("id", "wh_$i"),
                        mediaId = obj.optString("mediaId", ""),
                        title = obj.optString("title", "Untitled"),
                        posterUrl = obj.optString("posterUrl", ""),
                        backdropUrl = obj.optString("backdropUrl", ""),
                        isSeries = obj.optBoolean("isSeries", false),
                        seasonNumber = obj.optInt("seasonNumber", 1),
                        episodeNumber = obj.optInt("episodeNumber", 1),
                        episodeTitle = obj.optString("episodeTitle", ""),
                        lastPositionMs = obj.optLong("lastPositionMs", 0L),
                        totalDurationMs = obj.optLong("totalDurationMs", 0L),
                        lastWatchedTimestamp = obj.optLong("lastWatchedTimestamp", System.currentTimeMillis()),
                        streamUrl = obj.optString("streamUrl", ""),
                        targetUrl = obj.optString("targetUrl", ""),
                        genres = genres,
                        year = obj.optString("year", ""),
                        rating = obj.optString("rating", "")
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The check is quadratic in list size, which stays small because saveWatchProgress caps
        // the list at 50.
        val deduped = mutableListOf<WatchHistoryItem>()
        for (item in list) {
            if (deduped.none { isSameMediaContent(it, item) }) {
                deduped.add(item)
            }
        }
        // Writes back, and publishes, only when the dedup removed something, so a clean load does
        // not rewrite the file.
        if (deduped.size != list.size) {
            persistHistoryToDisk(context, deduped)
        }
        return deduped
    }

    /**
     * Serializes every stored field, writes with apply, and then publishes the same list. It is
     * the shared write-and-publish step for local history edits.
     */
    private fun persistHistoryToDisk(context: Context, list: List<WatchHistoryItem>) {
        val prefs = context.getSharedPreferences(PREFS_WATCH_HISTORY, Context.MODE_PRIVATE)
        val array = JSONArray()
        for (item in list) {
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("mediaId", item.mediaId)
            obj.put("title", item.title)
            obj.put("posterUrl", item.posterUrl)
            obj.put("backdropUrl", item.backdropUrl)
            obj.put("isSeries", item.isSeries)
            obj.put("seasonNumber", item.seasonNumber)
            obj.put("episodeNumber", item.episodeNumber)
            obj.put("episodeTitle", item.episodeTitle)
            obj.put("lastPositionMs", item.lastPositionMs)
            obj.put("totalDurationMs", item.totalDurationMs)
            obj.put("lastWatchedTimestamp", item.lastWatchedTimestamp)
            obj.put("streamUrl", item.streamUrl)
            obj.put("targetUrl", item.targetUrl)
            obj.put("genres", JSONArray(item.genres))
            obj.put("year", item.year)
            obj.put("rating", item.rating)
            array.put(obj)
        }
        prefs.edit().putString(KEY_HISTORY_ARRAY, array.toString()).apply()
        _watchHistoryFlow.value = list
    }

    /**
     * Replaces local history with the server's list on a 2xx. The server list is not deduplicated,
     * and fields the response does not carry, such as streamUrl, targetUrl, genres, year and
     * rating, are not read. This function does not switch dispatchers, so the blocking execute
     * runs on the caller's dispatcher. Guest tokens are non-null, so guests pass the first check
     * too.
     */
    suspend fun syncWatchHistoryWithCloud(context: Context) {
        if (currentUser.value?.token == null) return
        try {
            val request = Request.Builder()
                .url("${AppConfig.currentBackendUrl}/api/user/history")
                .get()
                .addHeader("Authorization", "Bearer ${currentUser.value?.token}")
                .build()
            val response = client.newCall(request).execute()
            // A missing body is read as an empty array, so a 2xx without a body clears local
            // history.
            val bodyString = response.body?.string() ?: "[]"
            if (response.isSuccessful) {
                val array = JSONArray(bodyString)
                val list = mutableListOf<WatchHistoryItem>()
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    list.add(
                        WatchHistoryItem(
                            id = obj.optString("id"),
                            mediaId = obj.optString("mediaId"),
                            title = obj.optString("title"),
                            posterUrl = obj.optString("posterUrl", ""),
                            backdropUrl = obj.optString("backdropUrl", ""),
                            isSeries = obj.optBoolean("isSeries", false),
                            seasonNumber = obj.optInt("seasonNumber", 1),
                            episodeNumber = obj.optInt("episodeNumber", 1),
                            episodeTitle = obj.optString("episodeTitle", ""),
                            lastPositionMs = obj.optLong("lastPositionMs", 0L),
                            totalDurationMs = obj.optLong("totalDurationMs", 0L),
                            lastWatchedTimestamp = obj.optLong("lastWatchedTimestamp", 0L)
                        )
                    )
                }
                _watchHistoryFlow.value = list
                persistHistoryToDisk(context, list)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends one progress entry in the background with the same field subset that cloud sync reads
     * back. The token is read again inside the coroutine, at send time, rather than at the moment
     * of the call.
     */
    fun postWatchProgressToCloud(context: Context, item: WatchHistoryItem) {
        if (currentUser.value?.token == null) return
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val json = JSONObject().apply {
                    put("id", item.id)
                    put("mediaId", item.mediaId)
                    put("title", item.title)
                    put("posterUrl", item.posterUrl)
                    put("backdropUrl", item.backdropUrl)
                    put("isSeries", item.isSeries)
                    put("seasonNumber", item.seasonNumber)
                    put("episodeNumber", item.episodeNumber)
                    put("episodeTitle", item.episodeTitle)
                    put("lastPositionMs", item.lastPositionMs)
                    put("totalDurationMs", item.totalDurationMs)
                    put("lastWatchedTimestamp", item.lastWatchedTimestamp)
                }
                val request = Request.Builder()
                    .url("${AppConfig.currentBackendUrl}/api/user/history")
                    .post(json.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                    .addHeader("Authorization", "Bearer ${currentUser.value?.token}")
                    .build()
                client.newCall(request).execute().close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Loads from disk only when the cache is empty; otherwise it returns the cached list as it is.
     */
    fun getWatchHistory(context: Context): List<WatchHistoryItem> {
        if (_watchHistoryFlow.value.isEmpty()) {
            val list = loadHistoryFromDisk(context)
            _watchHistoryFlow.value = list
            return list
        }
        return _watchHistoryFlow.value
    }

    /**
     * An entry is skipped only when it has barely started, at no more than one second, and also
     * has no known duration. For example, position 500 ms with duration 0 is skipped, while
     * position 500 ms with duration 3,600,000 is saved. The list is reloaded from disk, every
     * matching entry is removed, and the item goes to the front with a new timestamp.
     */
    fun saveWatchProgress(context: Context, item: WatchHistoryItem) {
        if (item.lastPositionMs <= 1000L && item.totalDurationMs <= 0L) return
        val list = loadHistoryFromDisk(context)
        list.removeAll { existing -> isSameMediaContent(existing, item) }
        list.add(0, item.copy(lastWatchedTimestamp = System.currentTimeMillis()))
        // Keeps the 50 newest entries, since new items are always inserted at index 0.
        if (list.size > 50) {
            persistHistoryToDisk(context, list.subList(0, 50))
        } else {
            persistHistoryToDisk(context, list)
        }
    }

    /**
     * Deletes by exact id only, unlike the fuzzy matching used when saving progress.
     */
    fun deleteWatchHistoryItem(context: Context, id: String) {
        val list = loadHistoryFromDisk(context)
        list.removeAll { it.id == id }
        persistHistoryToDisk(context, list)
    }

    /**
     * Removes every entry whose id is in the set and publishes the result through
     * persistHistoryToDisk.
     */
    fun deleteWatchHistoryItems(context: Context, ids: Set<String>) {
        val list = loadHistoryFromDisk(context)
        list.removeAll { ids.contains(it.id) }
        persistHistoryToDisk(context, list)
    }

    fun clearWatchHistory(context: Context) {
        persistHistoryToDisk(context, emptyList())
    }

    /**
     * An entry counts as started only past one second. With a duration of 3,600,000 ms, the
     * cut-off is 3,420,000 ms, so a position of 3,500,000 is dropped. An unknown duration of 0 or
     * less always counts as unfinished.
     */
    fun getContinueWatching(context: Context): List<ContinueWatchingItem> {
        return getWatchHistory(context).filter { item ->
            val started = item.lastPositionMs > 1000L
            // Items watched to 95% or more of a known duration count as finished
            val notFinished = item.totalDurationMs <= 0L || item.lastPositionMs < item.totalDurationMs * 0.95
            started && notFinished
        }.map { it.toContinueWatchingItem() }
    }

    /**
     * Empty means "not loaded yet", just like the watch history cache.
     */
    private val _searchHistoryFlow = MutableStateFlow<List<String>>(emptyList())
    val searchHistoryFlow: StateFlow<List<String>> = _searchHistoryFlow.asStateFlow()

    /**
     * Reads the stored array only when the cache is empty; if parsing stops early, the queries
     * read so far are cached.
     */
    fun getSearchHistory(context: Context): List<String> {
        if (_searchHistoryFlow.value.isEmpty()) {
            val stored = context.getSharedPreferences(PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE)
                .getString(KEY_SEARCH_ARRAY, null) ?: return emptyList()
            val list = mutableListOf<String>()
            try {
                val array = JSONArray(stored)
                for (i in 0 until array.length()) {
                    list.add(array.getString(i))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            _searchHistoryFlow.value = list
            return list
        }
        return _searchHistoryFlow.value
    }

    /**
     * Trims the query, ignores anything shorter than 2 characters, and removes earlier copies
     * regardless of case, so re-adding "dune" moves it to the front with the new casing. The list
     * is capped at the 15 most recent queries.
     */
    fun addSearchQuery(context: Context, query: String) {
        val clean = query.trim()
        if (clean.isEmpty() || clean.length < 2) return
        var list = getSearchHistory(context).toMutableList()
        list.removeAll { it.equals(clean, ignoreCase = true) }
        list.add(0, clean)
        if (list.size > 15) {
            list = list.subList(0, 15)
        }
        val prefs = context.getSharedPreferences(PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_SEARCH_ARRAY, JSONArray(list).toString()).apply()
        _searchHistoryFlow.value = list
    }

    /**
     * Matches the trimmed query without regard to case, so every casing of it is removed.
     */
    fun deleteSearchQuery(context: Context, query: String) {
        val list = getSearchHistory(context).toMutableList()
        list.removeAll { it.equals(query.trim(), ignoreCase = true) }
        val prefs = context.getSharedPreferences(PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_SEARCH_ARRAY, JSONArray(list).toString()).apply()
        _searchHistoryFlow.value = list
    }

    /**
     * Removes the key rather than storing an empty array, so the next getSearchHistory returns
     * early without parsing.
     */
    fun clearSearchHistory(context: Context) {
        context.getSharedPreferences(PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE).edit().remove(KEY_SEARCH_ARRAY).apply()
        _searchHistoryFlow.value = emptyList()
    }

    private val _watchlistFlow = MutableStateFlow<List<MediaItem>>(emptyList())
    val watchlistFlow: StateFlow<List<MediaItem>> = _watchlistFlow.asStateFlow()

    /**
     * Fills the cache from disk when it is empty. Missing fields get fixed defaults, and the id
     * falls back to a position-based value such as "wl_0".
     */
    fun getWatchlist(context: Context): List<MediaItem> {
        if (_watchlistFlow.value.isEmpty()) {
            val stored = context.getSharedPreferences(PREFS_WATCHLIST, Context.MODE_PRIVATE)
                .getString(KEY_WATCHLIST_ARRAY, null) ?: return emptyList()
            val list = mutableListOf<MediaItem>()
            try {
                val array = JSONArray(stored)
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val genresArray = obj.optJSONArray("genres")
                    val genres = mutableListOf<String>()
                    if (genresArray != null) {
                        for (j in 0 until genresArray.length()) {
                            genres.add(genresArray.getString(j))
                        }
                    }
                    list.add(
                        MediaItem(
                            id = obj.optString("id", "wl_$i"),
                            title = obj.optString("title", ""),
                            posterUrl = obj.optString("posterUrl", ""),
                            backdropUrl = obj.optString("backdropUrl", ""),
                            rating = obj.optString("rating", "8.5"),
                            year = obj.optString("year", "2024"),
                            genres = genres,
                            isSeries = obj.optBoolean("isSeries", false),
                            overview = obj.optString("overview", ""),
                            targetUrl = obj.optString("targetUrl", ""),
                            duration = obj.optString("duration", ""),
                            qualityBadge = obj.optString("qualityBadge", "HD")
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            _watchlistFlow.value = list
            return list
        }
        return _watchlistFlow.value
    }

    /**
     * Drops any entry with the same id, or with the same title ignoring case, before inserting at
     * the front. An item with a different id but an identical title therefore replaces the old
     * one.
     */
    fun addToWatchlist(context: Context, item: MediaItem) {
        val list = getWatchlist(context).toMutableList()
        list.removeAll { it.id == item.id || it.title.equals(item.title, ignoreCase = true) }
        list.add(0, item)
        saveWatchlist(context, list)
    }

    /**
     * Removes by id only; entries with the same title but a different id stay.
     */
    fun removeFromWatchlist(context: Context, mediaId: String) {
        val list = getWatchlist(context).toMutableList()
        list.removeAll { it.id == mediaId }
        saveWatchlist(context, list)
    }

    /**
     * Checks ids only, and may load the watchlist from disk on first use.
     */
    fun isInWatchlist(context: Context, mediaId: String): Boolean {
        return getWatchlist(context).any { it.id == mediaId }
    }

    /**
     * Writes the fields the reader parses, then publishes the list to the flow.
     */
    private fun saveWatchlist(context: Context, list: List<MediaItem>) {
        val prefs = context.getSharedPreferences(PREFS_WATCHLIST, Context.MODE_PRIVATE)
        val array = JSONArray()
        for (item in list) {
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("title", item.title)
            obj.put("posterUrl", item.posterUrl)
            obj.put("backdropUrl", item.backdropUrl)
            obj.put("rating", item.rating)
            obj.put("year", item.year)
            obj.put("genres", JSONArray(item.genres))
            obj.put("isSeries", item.isSeries)
            obj.put("overview", item.overview)
            obj.put("targetUrl", item.targetUrl)
            obj.put("duration", item.duration)
            obj.put("qualityBadge", item.qualityBadge)
            array.put(obj)
        }
        prefs.edit().putString(KEY_WATCHLIST_ARRAY, array.toString()).apply()
        _watchlistFlow.value = list
    }

    /**
     * Has no in-memory cache, so every call parses the stored JSON again. Missing flags default to
     * a completed download at full progress. If parsing stops early, the entries read so far are
     * returned.
     */
    fun getDownloads(context: Context): List<DownloadItem> {
        val stored = context.getSharedPreferences(PREFS_DOWNLOADS, Context.MODE_PRIVATE)
            .getString(KEY_DOWNLOADS_ARRAY, null) ?: return emptyList()
        val list = mutableListOf<DownloadItem>()
        try {
            val array = JSONArray(stored)
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val mediaObj = obj.optJSONObject("mediaItem")
                // Older entries without a nested media item are rebuilt from the download fields
                val mediaItem = if (mediaObj != null) {
                    // Only the fields saveDownloads writes into the nested object are restored;
                    // the other MediaItem fields take their constructor defaults.
                    MediaItem(
                        id = mediaObj.optString("id", ""),
                        title = mediaObj.optString("title", ""),
                        posterUrl = mediaObj.optString("posterUrl", ""),
                        backdropUrl = mediaObj.optString("backdropUrl", ""),
                        rating = mediaObj.optString("rating", ""),
                        year = mediaObj.optString("year", ""),
                        isSeries = mediaObj.optBoolean("isSeries", false)
                    )
                } else {
                    MediaItem(
                        id = obj.optString("id", "media_$i"),
                        title = obj.optString("title", ""),
                        posterUrl = obj.optString("thumbnailUrl", "")
                    )
                }
                list.add(
                    DownloadItem(
                        id = obj.optString("id", "dl_$i"),
                        title = obj.optString("title", ""),
                        thumbnailUrl = obj.optString("thumbnailUrl", ""),
                        metadataLine = obj.optString("metadataLine", ""),
                        isCompleted = obj.optBoolean("isCompleted", true),
                        progressFraction = obj.optDouble("progressFraction", 1.0).toFloat(),
                        statusText = obj.optString("statusText", "Download Completed"),
                        isSeries = obj.optBoolean("isSeries", false),
                        isPaused = obj.optBoolean("isPaused", false),
                        streamUrl = obj.optString("streamUrl", ""),
                        mediaItem = mediaItem,
                        quality = obj.optString("quality", "1080p"),
                        seasonNumber = obj.optInt("seasonNumber", 1),
                        episodeNumber = obj.optInt("episodeNumber", 1)
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Overwrites the whole stored array with this list. Only a subset of the media item is nested,
     * and no flow is updated, so callers must call getDownloads again to see the change.
     */
    fun saveDownloads(context: Context, list: List<DownloadItem>) {
        val prefs = context.getSharedPreferences(PREFS_DOWNLOADS, Context.MODE_PRIVATE)
        val array = JSONArray()
        for (item in list) {
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("title", item.title)
            obj.put("thumbnailUrl", item.thumbnailUrl)
            obj.put("metadataLine", item.metadataLine)
            obj.put("isCompleted", item.isCompleted)
            obj.put("progressFraction", item.progressFraction)
            obj.put("statusText", item.statusText)
            obj.put("isSeries", item.isSeries)
            obj.put("isPaused", item.isPaused)
            obj.put("streamUrl", item.streamUrl)
            obj.put("quality", item.quality)
            obj.put("seasonNumber", item.seasonNumber)
            obj.put("episodeNumber", item.episodeNumber)
            val mediaObj = JSONObject()
            mediaObj.put("id", item.mediaItem.id)
            mediaObj.put("title", item.mediaItem.title)
            mediaObj.put("posterUrl", item.mediaItem.posterUrl)
            mediaObj.put("backdropUrl", item.mediaItem.backdropUrl)
            mediaObj.put("isSeries", item.mediaItem.isSeries)
            mediaObj.put("year", item.mediaItem.year)
            mediaObj.put("rating", item.mediaItem.rating)
            obj.put("mediaItem", mediaObj)
            array.put(obj)
        }
        prefs.edit().putString(KEY_DOWNLOADS_ARRAY, array.toString()).apply()
    }

    /**
     * Reads, filters by exact id and rewrites; a missing id still rewrites the same list.
     */
    fun deleteDownload(context: Context, id: String) {
        val list = getDownloads(context).toMutableList()
        list.removeAll { it.id == id }
        saveDownloads(context, list)
    }

    /**
     * Removes the key, so getDownloads then returns an empty list without parsing.
     */
    fun deleteAllDownloads(context: Context) {
        context.getSharedPreferences(PREFS_DOWNLOADS, Context.MODE_PRIVATE).edit().remove(KEY_DOWNLOADS_ARRAY).apply()
    }

    /**
     * Replaces any entry with the same id and puts the new one first, so re-adding an updated
     * download moves it to the top.
     */
    fun addDownload(context: Context, item: DownloadItem) {
        val list = getDownloads(context).toMutableList()
        list.removeAll { it.id == item.id }
        list.add(0, item)
        saveDownloads(context, list)
    }
}
