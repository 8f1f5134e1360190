/*
 * Holds a user's social missions progress parsed from JSON by Gson: mission counts, weekly and
 * total XP, level, creator-program metrics, VIP progress and the next mission to show. Each field
 * accepts either its snake_case or camelCase key when read, and every field is nullable.
 */
package com.miritro.app.models

import com.miritro.app.core.json.FlexibleBooleanAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * done, total, xpWeek, xpTotal, level, levelName, creatorStatus and vipPathNote have no defaults,
 * so Kotlin callers must pass them. creatorProgramEnabled is read through FlexibleBooleanAdapter,
 * so that adapter decides which JSON forms become true or false.
 */
data class SocialMissionsSummary(
    val done: Int?,
    val total: Int?,
    @SerializedName(value = "xp_week", alternate = ["xpWeek"]) val xpWeek: Int?,
    @SerializedName(value = "xp_total", alternate = ["xpTotal"]) val xpTotal: Int?,
    val level: Int?,
    @SerializedName(value = "level_name", alternate = ["levelName"]) val levelName: String?,
    @SerializedName(value = "creator_status", alternate = ["creatorStatus"]) val creatorStatus: String?,
    @SerializedName(value = "creator_score", alternate = ["creatorScore"]) val creatorScore: Double? = null,
    @SerializedName(value = "qualified_posts", alternate = ["qualifiedPosts"]) val qualifiedPosts: Int? = null,
    @SerializedName(value = "unique_engagers", alternate = ["uniqueEngagers"]) val uniqueEngagers: Int? = null,
    @SerializedName(value = "vip_done", alternate = ["vipDone"]) val vipDone: Int? = null,
    @SerializedName(value = "vip_total", alternate = ["vipTotal"]) val vipTotal: Int? = null,
    @SerializedName(value = "next_mission_id", alternate = ["nextMissionId"]) val nextMissionId: String? = null,
    @SerializedName(value = "next_mission_title", alternate = ["nextMissionTitle"]) val nextMissionTitle: String? = null,
    @SerializedName(value = "vip_path_note", alternate = ["vipPathNote"]) val vipPathNote: String?,
    @JsonAdapter(FlexibleBooleanAdapter::class)
    @SerializedName(value = "creator_program_enabled", alternate = ["creatorProgramEnabled"]) val creatorProgramEnabled: Boolean? = false
)
