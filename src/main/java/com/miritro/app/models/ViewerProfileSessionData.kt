/*
 * Pairs a profile_token string with a ViewerProfileDto for Gson mapping.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ViewerProfileSessionData(
    @SerializedName("profile_token") val profileToken: String,
    val profile: ViewerProfileDto
)
