package com.miritro.app.update

/** The latest version the backend offers. */
data class AppVersionInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val changelog: String,
    val isForced: Boolean
)
