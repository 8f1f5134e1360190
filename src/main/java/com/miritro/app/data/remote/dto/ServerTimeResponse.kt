package com.miritro.app.data.remote.dto

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** Answer of GET server time: the time under any of several keys, as app.clock.ServerClock reads it. */
data class ServerTimeResponse(
    val timestamp: JsonElement? = null,
    @SerializedName("server_time") val serverTime: JsonElement? = null,
    @SerializedName("serverTime") val serverTimeCamel: JsonElement? = null,
    val time: JsonElement? = null,
    val now: JsonElement? = null,
    val message: String? = null,
)
