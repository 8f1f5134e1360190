/*
 * Holds one premium plan as decoded by Gson, with every field nullable so that missing JSON keys
 * decode to null. The durationDays field reads either "duration_days" or "period_days", and the
 * boolean flags are parsed through FlexibleBooleanAdapter. displayPrice chooses between the
 * server's price text and one built from cents.
 */
package com.miritro.app.models

import com.miritro.app.core.json.FlexibleBooleanAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class PremiumPlanDetail(
    val id: String?,
    val code: String?,
    val name: String?,
    val price: String?,
    @SerializedName("price_cents") val priceCents: Int?,
    val currency: String?,
    val description: String?,
    @SerializedName("max_devices") val maxDevices: Int?,
    @SerializedName(value = "duration_days", alternate = ["period_days"]) val durationDays: Int?,
    val features: List<String>?,
    @JsonAdapter(FlexibleBooleanAdapter::class) val popular: Boolean?,
    val category: String? = null,
    val badge: String? = null,
    val subtitle: String? = null,
    @SerializedName("compare_at_cents") val compareAtCents: Int? = null,
    @JsonAdapter(FlexibleBooleanAdapter::class) @SerializedName("is_featured") val isFeatured: Boolean? = null,
    @SerializedName("sort_order") val sortOrder: Int? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    @JsonAdapter(FlexibleBooleanAdapter::class) @SerializedName("first_purchase_only") val firstPurchaseOnly: Boolean? = null,
    @JsonAdapter(FlexibleBooleanAdapter::class) @SerializedName("requires_login") val requiresLogin: Boolean? = null
) {
    /**
     * A non-null price is returned unchanged, even if empty. Otherwise cents are formatted to two
     * decimals with the decimal point swapped for a comma, so 1999 gives "19,99". The result is
     * null when both values are null.
     */
    fun displayPrice(): String? = price
        ?: priceCents?.let { String.format("%.2f", it / 100.0).replace('.', ',') }
}
