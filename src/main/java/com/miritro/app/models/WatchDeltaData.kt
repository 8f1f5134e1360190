/*
 * Carries a generic list of T items with nullable profile_id and server_now_ms values.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class WatchDeltaData<T>(
    @SerializedName("profile_id") val profileId: Long? = null,
    val items: List<T> = emptyList(),
    @SerializedName("server_now_ms") val serverNowMs: Long? = null
)
