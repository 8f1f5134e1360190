package com.miritro.app.data.repository

import com.miritro.app.update.AppUpdateManager

/** Where the backend is: the base the update manager resolves from its anchors. */
object AppConfig {
    val currentBackendUrl: String
        get() = AppUpdateManager.BACKEND_URL
}
