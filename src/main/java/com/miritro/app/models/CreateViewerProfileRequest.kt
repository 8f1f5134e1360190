/*
 * Request body for a new viewer profile, sent with the snake_case keys avatar_key and is_kids.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class CreateViewerProfileRequest(
    val name: String,
    @SerializedName("avatar_key") val avatarKey: String? = null,
    @SerializedName("is_kids") val isKids: Boolean = false
)
