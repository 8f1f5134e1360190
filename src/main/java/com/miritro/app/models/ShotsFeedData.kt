/*
 * One page of shots; Gson reads the JSON key next_cursor into nextCursor.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ShotsFeedData(
    val shots: List<Shot> = emptyList(),
    @SerializedName("next_cursor")
    val nextCursor: Long? = null,
    val seed: Long? = null
)
