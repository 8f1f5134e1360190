/*
 * Loads the welcome popup settings from the backend in a fire-and-forget IO coroutine and
 * publishes them through UserRepository._welcomePopupConfig. Any field missing from the reply
 * takes the built-in default. A failed request or parse leaves the previously published value in
 * place.
 */
package com.miritro.app.data.repository

import com.miritro.app.update.AppUpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONObject

fun fetchWelcomePopupConfig() {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val req = Request.Builder().url("${AppUpdateManager.BACKEND_URL}/api/config/welcome-popup").build()
            val resp = UserRepository.client.newCall(req).execute()
            if (resp.isSuccessful) {
                val body = resp.body?.string() ?: ""
                val json = JSONObject(body)
                // A missing countdown falls back to 10 seconds, and a missing is_enabled leaves
                // the popup enabled.
                UserRepository._welcomePopupConfig.value = UserRepository.WelcomePopupConfig(
                    title = json.optString("title", "Welcome to MiriTro"),
                    subtitle = json.optString("subtitle", "Ultra 4K Streaming Experience"),
                    message = json.optString("message", "Enjoy uninterrupted movies and web series with instant playback and floating PiP."),
                    countdownSeconds = json.optInt("countdown_seconds", 10),
                    isEnabled = json.optBoolean("is_enabled", true)
                )
            }
        } catch (_: Exception) { }
    }
}
