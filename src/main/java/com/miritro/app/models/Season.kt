package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/** A backend payload: one season with its episodes. */
class Season(
    @SerializedName(value = "season_number", alternate = ["seasonNumber"]) val seasonNumber: Int = 0,
    val episodes: List<Episode>? = null
)
