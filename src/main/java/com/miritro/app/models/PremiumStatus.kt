package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/** Answer of GET /users/me/premium-status; the fields may sit at the root or under "data". */
data class PremiumStatus(
    val data: PremiumStatus? = null,
    @SerializedName(value = "has_access", alternate = ["hasAccess"]) val hasAccess: Boolean? = null,
    val status: String? = null,
    @SerializedName(value = "premium_until", alternate = ["premiumUntil"]) val premiumUntil: String? = null,
    @SerializedName(value = "days_until_expiration", alternate = ["daysUntilExpiration"]) val daysUntilExpiration: Int? = null,
    val plan: PremiumPlanDetail? = null,
)
