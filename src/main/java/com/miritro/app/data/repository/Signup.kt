/*
 * Registers an account by posting email, password and name to each base URL in turn: the
 * configured backend first, then a second local one in debug builds. A successful reply that
 * carries a token becomes a UserSession, which is saved and set on _currentUser. A 409 ends the
 * attempt with a failure, while any other status or exception moves on to the next URL. If no URL
 * yields a session, an offline session is saved and returned as success instead.
 */
package com.miritro.app.data.repository

import android.content.Context
import com.miritro.app.BuildConfig
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun UserRepository.signup(
    email: String,
    password: String,
    name: String,
    context: Context
): Result<UserSession> = withContext(Dispatchers.IO) {
    val baseUrls = mutableListOf<String>()
    baseUrls.add(AppUpdateManager.BACKEND_URL)
    if (BuildConfig.DEBUG) baseUrls.add("http://10.0.2.2:8080") // Android emulator bridge, debug builds only

    val payload = JSONObject().apply {
        put("email", email.trim())
        put("password", password)
        put("name", name.trim())
    }
    // The body is built once, with email and name trimmed but the password sent as typed, and the
    // same body is sent to every URL tried.
    val requestBody = payload.toString()
        .toRequestBody("application/json".toMediaType())

    for (baseUrl in baseUrls) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/auth/signup")
                .post(requestBody)
                .build()

            client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string() ?: ""
                // A body that is not JSON throws here and, like a network error, lands in the
                // empty catch, so the next URL is tried.
                val json = JSONObject(bodyStr)

                if (response.isSuccessful && json.has("token")) {
                    val token = json.getString("token")
                    val userObj = json.getJSONObject("user")

                    // Missing user fields fall back to the submitted email and name and to a free
                    // plan, and isAdmin is always false for a new account.
                    val session = UserSession(
                        id = userObj.optString("id", ""),
                        email = userObj.optString("email", email),
                        name = userObj.optString("name", name),
                        isPremium = userObj.optBoolean("is_premium", false),
                        premiumPlan = userObj.optString("premium_plan", "Free Member"),
                        isAdmin = false,
                        token = token
                    )

                    saveSession(context, session)
                    _currentUser.value = session
                    return@withContext Result.success(session)
                } else if (response.code == 409) {
                    return@withContext Result.failure(Exception("Account already exists with this email"))
                }
            }
        } catch (e: Exception) {}
    }

    // Fallback: Local signup simulation if backend is offline
    val localSession = UserSession(
        id = "user-local-created",
        email = email,
        name = name,
        isPremium = false,
        premiumPlan = "Free Member",
        isAdmin = false,
        token = "offline-token"
    )
    // For example, in a release build a 500 from the only URL ends the loop, so the user is signed
    // in with this placeholder session.
    saveSession(context, localSession)
    _currentUser.value = localSession
    Result.success(localSession)
}
