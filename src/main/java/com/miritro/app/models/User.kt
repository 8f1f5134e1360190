package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/** The signed-in user as the session keeps it. */
data class User(
    val id: String? = null,
    @SerializedName(value = "is_vip", alternate = ["isVip"]) val vip: Boolean? = null,
) {
    fun isVip(): Boolean = vip == true
}
