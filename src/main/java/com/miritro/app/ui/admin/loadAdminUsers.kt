/*
 * Fetches the admin user list from the backend and writes it into Compose state that the caller
 * owns. A successful response replaces the whole list. A failed request or an exception leaves the
 * list as it was. The loading flag is cleared in every case.
 */
package com.miritro.app.ui.admin

import androidx.compose.runtime.MutableState
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.update.AppUpdateManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

suspend fun loadAdminUsers(registeredUsers: MutableState<List<AdminUserView>>, isLoadingUsers: MutableState<Boolean>) {
    try {
        // With no signed-in user, the request is still sent, with an empty bearer token.
        val token = UserRepository.currentUser.value?.token ?: ""
        val request = Request.Builder()
            .url("${AppUpdateManager.BACKEND_URL}/api/admin/users")
            .header("Authorization", "Bearer $token")
            .build()
        
        val client = OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .build()
            
        // execute() blocks, and the function does not switch dispatcher for it, so it runs on
        // whatever dispatcher the caller uses.
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            val resStr = response.body?.string() ?: ""
            val jsonRes = JSONObject(resStr)
            // A missing "users" key becomes an empty array, so a successful reply without it
            // clears the list.
            val usersArr = jsonRes.optJSONArray("users") ?: JSONArray()
            val loaded = mutableListOf<AdminUserView>()
            for (i in 0 until usersArr.length()) {
                val r = usersArr.getJSONObject(i)
                // Absent fields get defaults: name "User", status "active", both flags false, and
                // empty strings for id and email.
                loaded.add(AdminUserView(
                    id = r.optString("id"),
                    email = r.optString("email"),
                    name = r.optString("name", "User"),
                    isAdmin = r.optBoolean("is_admin", false),
                    isPremium = r.optBoolean("is_premium", false),
                    status = r.optString("status", "active")
                ))
            }
            // State is written on the Main dispatcher, keeping UI-state writes on the UI thread.
            withContext(Dispatchers.Main) {
                registeredUsers.value = loaded
            }
        }
    } catch (e: Exception) {
        // A failed request leaves the current list unchanged
    } finally {
        // This runs after success, non-success responses and caught exceptions alike, so a failed
        // load does not leave the flag set.
        withContext(Dispatchers.Main) {
            isLoadingUsers.value = false
        }
    }
}
