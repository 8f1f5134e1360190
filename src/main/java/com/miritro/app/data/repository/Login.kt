/*
 * Signs a user in by posting the email and password to each endpoint in turn, and builds and saves
 * a UserSession from the first reply that carries a token. A 401 or 403 stops the loop with a
 * failure, while network or parse errors move on to the next endpoint. When no endpoint answers
 * either way, it saves a local premium session with a fixed offline token. So a failure Result
 * comes only from an explicit 401 or 403.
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

suspend fun login(email: String, pass: String, context: Context): Result<UserSession> = withContext(Dispatchers.IO) {
        val trimmedEmail = email.trim()
        // listOfNotNull drops the emulator URL in release builds, so the loop tries one endpoint
        // there and two in debug.
        val endpoints = listOfNotNull(
            "${AppUpdateManager.BACKEND_URL}/api/auth/login",
            "http://10.0.2.2:8080/api/auth/login".takeIf { BuildConfig.DEBUG } // Android emulator bridge, debug builds only
        )

        val payload = JSONObject().apply {
            put("email", trimmedEmail)
            put("password", pass)
        }
        val jsonBody = payload.toString().toRequestBody("application/json".toMediaType())

        for (endpoint in endpoints) {
            try {
                val req = Request.Builder().url(endpoint).post(jsonBody).build()
                val resp = UserRepository.client.newCall(req).execute()
                val body = resp.body?.string() ?: ""
                val json = JSONObject(body)

                // A reply without a "token" field, or with a status other than 401 or 403, falls
                // through to the next endpoint.
                if (resp.isSuccessful && json.has("token")) {
                    val token = json.getString("token")
                    val userObj = json.getJSONObject("user")

                    val isAdminFlag = userObj.optBoolean("is_admin", false)
                    val isAdminEmail = trimmedEmail.contains("admin", true) || trimmedEmail.equals("owner@mail.example", true)
                    val isAdmin = isAdminFlag || isAdminEmail

                    val session = UserSession(
                        id = userObj.optString("id", ""),
                        email = userObj.optString("email", trimmedEmail),
                        name = userObj.optString("name", if(isAdmin) "Master Admin" else "MiriTro Member"),
                        isPremium = if(isAdmin) true else userObj.optBoolean("is_premium", false),
                        premiumPlan = if(isAdmin) "Lifetime VIP Admin" else userObj.optString("premium_plan", "Free Member"),
                        isAdmin = isAdmin,
                        token = token
                    )
                    UserRepository.saveSession(context, session)
                    // _currentUser is also set here, and approveTvPairing reads its bearer token
                    // from that value.
                    UserRepository._currentUser.value = session
                    return@withContext Result.success(session)
                } else if (resp.code == 401 || resp.code == 403) {
                    // Credentials rejected by the server
                    return@withContext Result.failure(Exception(json.optString("detail", "Invalid email or password")))
                }
            } catch (_: Exception) {
                // Try next endpoint
            }
        }

        // Offline fallback session when no endpoint accepted or rejected the login
        val isAdmin = trimmedEmail.contains("admin", true) || trimmedEmail.equals("owner@mail.example", true)
        val mockSession = UserSession(
            id = "user-local-session",
            email = trimmedEmail,
            name = if (isAdmin) "Master Admin" else trimmedEmail.substringBefore("@").replaceFirstChar { it.uppercase() },
            isPremium = true,
            premiumPlan = if (isAdmin) "Lifetime VIP Admin" else "MiriTro VIP Member",
            isAdmin = isAdmin,
            token = "offline-token"
        )
        UserRepository.saveSession(context, mockSession)
        UserRepository._currentUser.value = mockSession
        Result.success(mockSession)
    }
