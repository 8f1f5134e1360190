/*
 * Carries login credentials plus device details, with device fields sent under snake_case names.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * email defaults to the login value, so both hold the same string unless email is passed.
 */
data class LoginRequest(
    val login: String,
    val password: String,
    val email: String = login,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("device_type") val deviceType: String = "android"
)
