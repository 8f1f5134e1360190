/*
 * Holds a liked flag and like count, read from liked and likes_count.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ShotLikeResult(
    val liked: Boolean = false,
    @SerializedName("likes_count") val likesCount: Int = 0,
)
