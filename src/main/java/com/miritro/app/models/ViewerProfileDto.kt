/*
 * Holds one viewer profile for Gson, binding the snake_case JSON keys to the avatar key and three
 * flags.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ViewerProfileDto(
    val id: Long,
    val name: String,
    @SerializedName("avatar_key") val avatarKey: String? = null,
    @SerializedName("is_main") val isMain: Boolean = false,
    @SerializedName("is_kids") val isKids: Boolean = false,
    @SerializedName("has_pin") val hasPin: Boolean = false
)
