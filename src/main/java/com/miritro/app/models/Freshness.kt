/*
 * Describes a freshness indicator parsed by Gson, where since also accepts since_date.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class Freshness(
    val kind: String? = null,
    val label: String? = null,
    @SerializedName(value = "since", alternate = ["since_date"]) val since: String? = null,
    val count: Int? = null
)
