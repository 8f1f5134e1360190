/*
 * Queries /api/auth/me for the given session in a fire-and-forget IO coroutine and reports the
 * result through UserRepository.updateBlockStatus. Non-2xx codes other than 403, and any thrown
 * error, leave the stored block status as it was.
 */
package com.miritro.app.data.repository

import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONObject

fun checkUserAccountStatus(user: UserSession) {
    // Uses a new scope bound to no lifecycle, so the function returns before the request finishes
    // and the caller cannot await the outcome.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val req = Request.Builder().url("${AppUpdateManager.BACKEND_URL}/api/auth/me").header("Authorization", "Bearer ${user.token}").build()
            val resp = UserRepository.client.newCall(req).execute()
            if (resp.isSuccessful) {
                val body = resp.body?.string() ?: ""
                val json = JSONObject(body)
                val status = json.optString("status", "active")
                val reason = json.optString("block_reason", "")
                // The comparison ignores case, so "Suspended" and "BLOCKED" both count; a reply
                // without "status" defaults to "active" and clears any block.
                if (status.equals("suspended", ignoreCase = true) || status.equals("blocked", ignoreCase = true)) {
                    UserRepository.updateBlockStatus(true, reason.ifBlank { "Your account has been suspended by the administrator." })
                } else {
                    UserRepository.updateBlockStatus(false, "")
                }
            } else if (resp.code == 403) {
                val body = resp.body?.string() ?: ""
                val detail = try { JSONObject(body).optString("detail", "Your account has been suspended by the administrator.") } catch (_: Exception) { "Your account has been suspended by the administrator." }
                // Strips the "Account blocked: " prefix so only the reason remains, e.g. "Account
                // blocked: spam" becomes "spam"; an unparsable body falls back to the generic
                // suspension message.
                UserRepository.updateBlockStatus(true, detail.replace("Account blocked: ", ""))
            }
        } catch (_: Exception) {
            // Failures leave the current block status unchanged.
        }
    }
}
