/*
 * Polls the backend for the state of a TV pairing token. Once the server reports APPROVED, it
 * builds a UserSession from the returned token and user object and saves it through
 * UserRepository.saveSession. The network call and parsing run on the IO dispatcher, and every
 * exception becomes a failure Result.
 */
package com.miritro.app.data.repository

import android.content.Context
import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

suspend fun checkTvPairingStatus(context: Context, pairingToken: String): Result<UserSession?> = withContext(Dispatchers.IO) {
    try {
        val req = Request.Builder()
            .url("${AppUpdateManager.BACKEND_URL}/api/auth/tv/status/$pairingToken")
            .get()
            .build()

        val response = UserRepository.client.newCall(req).execute()
        val body = response.body?.string() ?: "{}"
        val json = JSONObject(body)

        // A successful reply with any other status returns success(null), which callers can treat
        // as still pending. getString throws if "status" is missing, and that ends in the catch
        // block.
        if (response.isSuccessful && json.getString("status") == "APPROVED") {
            val token = json.getString("token")
            val userObj = json.getJSONObject("user")

            val userId = userObj.getString("id")
            val email = userObj.getString("email")
            val name = userObj.getString("name")
            // A missing premium flag defaults to premium on the "PRO" plan, while a missing admin
            // flag defaults to false.
            val isPremium = userObj.optBoolean("is_premium", true)
            val premiumPlan = userObj.optString("premium_plan", "PRO")
            val isAdmin = userObj.optBoolean("is_admin", false)

            val session = UserSession(
                id = userId,
                email = email,
                name = name,
                isPremium = isPremium,
                premiumPlan = premiumPlan,
                isAdmin = isAdmin,
                token = token
            )
            UserRepository.saveSession(context, session)
            Result.success(session)
        } else if (response.isSuccessful) {
            Result.success(null)
        } else {
            // The error branch parses the body before it reads "detail", so a non-JSON error body
            // throws here and reaches the catch instead.
            val err = json.optString("detail", "Error checking status")
            Result.failure(Exception(err))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
