/*
 * Sends a pairing token to the backend on behalf of the signed-in user so a TV can be approved.
 * The blocking OkHttp call runs on the IO dispatcher, and the outcome comes back as a Result
 * instead of an exception.
 */
package com.miritro.app.data.repository

import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun approveTvPairing(pairingToken: String): Result<Boolean> = withContext(Dispatchers.IO) {
    try {
        val payload = JSONObject().apply { put("pairing_token", pairingToken) }
        // The bearer token is read from the current UserRepository session at call time; with no
        // session the header carries the text "null".
        val req = Request.Builder()
            .url("${AppUpdateManager.BACKEND_URL}/api/auth/tv/approve")
            .post(payload.toString().toRequestBody("application/json".toMediaType()))
            .addHeader("Authorization", "Bearer ${UserRepository.currentUser.value?.token}")
            .build()

        val response = UserRepository.client.newCall(req).execute()
        if (response.isSuccessful) {
            Result.success(true)
        } else {
            val body = response.body?.string() ?: "{}"
            // On a non-2xx reply the server's "detail" field becomes the failure message. An empty
            // body falls back to "{}", which gives "Invalid code", while a non-JSON body throws
            // and is caught below.
            val err = JSONObject(body).optString("detail", "Invalid code")
            Result.failure(Exception(err))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
