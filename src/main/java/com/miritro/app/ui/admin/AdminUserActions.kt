/*
 * Sends admin changes for one user to the backend. Each action builds an authorized request from
 * the shared client and request helper, and runs the blocking call on the IO dispatcher. It then
 * passes the outcome to a succeeded, failed or errored handler, chosen by the status code or by a
 * thrown exception.
 */
package com.miritro.app.ui.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.update.AppUpdateManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Shared by both actions. Only the connect timeout is set, so the read and write timeouts keep
 * OkHttp's defaults.
 */
private val adminClient = OkHttpClient.Builder().connectTimeout(6, TimeUnit.SECONDS).build()

/**
 * Reads the current user's token on every call, so each request carries whatever token is held at
 * the moment it is built.
 */
private fun adminRequest(path: String): Request.Builder = Request.Builder()
    .url("${AppUpdateManager.BACKEND_URL}$path")
    .header("Authorization", "Bearer ${UserRepository.currentUser.value?.token ?: ""}")

/** Blocks an active user or unblocks a blocked one on the backend, then shows the outcome. */
suspend fun toggleUserBlock(context: Context, user: AdminUserView, registeredUsers: MutableState<List<AdminUserView>>) {
    // Only "blocked" becomes "active"; any other status, known or not, becomes "blocked".
    val newStatus = if (user.status == "blocked") "active" else "blocked"
    try {
        val body = JSONObject().put("status", newStatus).toString().toRequestBody("application/json".toMediaType())
        val response = withContext(Dispatchers.IO) {
            // The response is closed right after execute, before its status is checked, so the
            // connection is released whatever the outcome.
            adminClient.newCall(adminRequest("/api/admin/users/${user.id}/status").put(body).build()).execute().also { it.close() }
        }
        if (response.isSuccessful) toggleBlockSucceeded(context, user, newStatus, registeredUsers)
        else toggleBlockFailed(context, response)
    } catch (e: Exception) {
        toggleBlockErrored(context, e)
    }
}

/** Deletes the user on the backend, then drops it from the list. */
suspend fun deleteUser(context: Context, user: AdminUserView, registeredUsers: MutableState<List<AdminUserView>>) {
    try {
        val response = withContext(Dispatchers.IO) {
            // Same pattern as the status update, but sends a DELETE to the user's own path.
            adminClient.newCall(adminRequest("/api/admin/users/${user.id}").delete().build()).execute().also { it.close() }
        }
        if (response.isSuccessful) deleteUserSucceeded(context, user, registeredUsers)
        else deleteUserFailed(context, response)
    } catch (e: Exception) {
        deleteUserErrored(context, e)
    }
}
