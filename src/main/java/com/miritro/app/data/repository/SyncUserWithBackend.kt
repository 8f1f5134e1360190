/*
 * Reports a user's id, display name and email to the backend in a fire-and-forget IO coroutine. On
 * a successful reply it sets the block status from the returned user_status. Errors and
 * non-success replies are swallowed, leaving the block status as it was.
 */
package com.miritro.app.data.repository

import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

fun UserRepository.syncUserWithBackend(userId: String, displayName: String, email: String) {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val payload = JSONObject().apply {
                put("user_id", userId)
                put("display_name", displayName)
                put("email", email)
            }
            val requestBody = payload.toString().toRequestBody("application/json".toMediaType())
            val request = Request.Builder()
                .url("${AppUpdateManager.BACKEND_URL}/api/user/sync-guest")
                .post(requestBody)
                .build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string() ?: ""
                val json = JSONObject(body)
                // A reply without user_status counts as active, so it clears any existing block.
                val status = json.optString("user_status", "active")
                val reason = json.optString("block_reason", "")
                // Either "suspended" or "blocked", in any letter case, sets the block. A blank
                // block_reason is replaced by a default message, so {"user_status":"BLOCKED"}
                // blocks with the default text.
                if (status.equals("suspended", ignoreCase = true) || status.equals("blocked", ignoreCase = true)) {
                    updateBlockStatus(true, reason.ifBlank { "Your account has been suspended by the administrator." })
                } else {
                    updateBlockStatus(false, "")
                }
            }
        } catch (e: Exception) {
            // Silent fallback
        }
    }
}
