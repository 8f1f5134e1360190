package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/** Body of POST /auth/register. */
data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String,
    @SerializedName("password_confirmation") val passwordConfirmation: String,
    val dob: String?,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String,
)
