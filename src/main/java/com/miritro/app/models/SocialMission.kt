/*
 * Holds one social mission read through Gson, accepting snake_case or camelCase keys, with done
 * and recommended read via FlexibleBooleanAdapter, and derives a bounded progress ratio.
 */
package com.miritro.app.models

import com.miritro.app.core.json.FlexibleBooleanAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class SocialMission(
    val id: String?,
    val title: String?,
    val detail: String?,
    @SerializedName(value = "xp_hint", alternate = ["xpHint"]) val xpHint: String?,
    val progress: Int?,
    val target: Int?,
    @JsonAdapter(FlexibleBooleanAdapter::class)
    val done: Boolean? = null,
    val cta: String?,
    val category: String?,
    @SerializedName(value = "why_it_matters", alternate = ["whyItMatters"]) val whyItMatters: String? = null,
    @SerializedName(value = "how_to", alternate = ["howTo"]) val howTo: String? = null,
    @SerializedName(value = "reward_type", alternate = ["rewardType"]) val rewardType: String? = null,
    @SerializedName(value = "quality_note", alternate = ["qualityNote"]) val qualityNote: String? = null,
    @JsonAdapter(FlexibleBooleanAdapter::class)
    val recommended: Boolean? = null
) {
    fun progressFraction(): Float {
        // A missing, zero or negative target counts as 1, so the division never divides by zero.
        val t = (target ?: 1).coerceAtLeast(1)
        // Progress 3 of 4 gives 0.75, 7 of 5 clamps to 1, and missing progress gives 0.
        return ((progress ?: 0).toFloat() / t).coerceIn(0f, 1f)
    }
}
