/*
 * Carries a Google ID token and optional device details for sign-in, sent under snake_case JSON
 * names.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * Device id and name stay null unless given; device type defaults to "android".
 */
data class GoogleAuthRequest(
    @SerializedName("id_token") val idToken: String,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("device_type") val deviceType: String = "android"
)
