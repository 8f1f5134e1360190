/*
 * Describes one cast entry; only name is required, and the snake_case JSON keys map to profilePath
 * and profileUrl.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class CastMember(
    val name: String,
    val character: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null,
    val id: Int = 0,
    @SerializedName("profile_url") val profileUrl: String? = null
)
