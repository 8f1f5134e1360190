/*
 * Asks the backend, without an auth header, for a new TV pairing code and maps the reply into
 * TvPairingData. The pairing token it returns has the same form as the token the status and
 * approve functions take.
 */
package com.miritro.app.data.repository

import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun generateTvPairing(): Result<TvPairingData> = withContext(Dispatchers.IO) {
    try {
        val req = Request.Builder()
            .url("${AppUpdateManager.BACKEND_URL}/api/auth/tv/generate")
            .post("{}".toRequestBody("application/json".toMediaType()))
            .build()

        val response = UserRepository.client.newCall(req).execute()
        val body = response.body?.string() ?: "{}"
        // The body is parsed before the status check so both branches can read it. An empty body
        // on success makes getString throw, and the catch returns that as a failure.
        val json = JSONObject(body)
        if (response.isSuccessful) {
            Result.success(
                TvPairingData(
                    pairingCode = json.getString("pairing_code"),
                    pairingToken = json.getString("pairing_token"),
                    expiresInSeconds = json.getInt("expires_in_seconds")
                )
            )
        } else {
            // The server's "detail" text becomes the error message, with a fixed fallback when the
            // field is absent.
            val errorMsg = json.optString("detail", "Failed to generate pairing code")
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
