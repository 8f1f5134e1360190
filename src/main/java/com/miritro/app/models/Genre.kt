/*
 * Describes a genre parsed by Gson, whose id key may arrive as _id.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class Genre(
    @SerializedName(value = "id", alternate = ["_id"]) val id: String,
    val name: String,
    val icon: String?,
    val count: Int?
)
