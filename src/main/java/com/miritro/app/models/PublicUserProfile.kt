/*
 * Holds a user's public profile as parsed by Gson, where each SerializedName lists the alternate
 * JSON keys accepted for a field. Level, level name and XP may come from flat fields or from
 * levelRaw, a raw JSON element read by key through ContentModelsKt helpers. Each display method
 * tries the flat field first, then named keys of levelRaw, then a fixed default, so a missing
 * value still shows something. displayLevelName relies on displayLevel for its last fallback.
 */
package com.miritro.app.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class PublicUserProfile(
    val user: PublicProfileUser?,
    val follow: FollowStatusData?,
    @SerializedName(value = "follow_status", alternate = ["followStatus"])
    val followStatus: String?,
    @SerializedName(value = "can_chat", alternate = ["canChat"])
    val canChat: Boolean?,
    @SerializedName(value = "followers_count", alternate = ["followersCount"])
    val followersCount: Int?,
    @SerializedName(value = "following_count", alternate = ["followingCount"])
    val followingCount: Int?,
    @SerializedName(value = "xp_total", alternate = ["xpTotal", "xp"])
    val xpTotal: Int?,
    @SerializedName(value = "level_value", alternate = ["levelValue", "levelNumber"])
    val levelValue: Int?,
    @SerializedName(value = "level", alternate = ["level_info", "levelInfo"])
    val levelRaw: JsonElement?,
    @SerializedName(value = "level_name", alternate = ["levelName"])
    val levelName: String?,
    @SerializedName(value = "rank_week", alternate = ["rankWeek", "rank"])
    val rankWeek: Int?,
    val stats: PublicUserStats?,
    @SerializedName(value = "achievements", alternate = ["badges"])
    val achievements: List<PublicAchievement>?,
    @SerializedName(value = "recent_posts", alternate = ["recentPosts", "posts"])
    val recentPosts: List<PublicProfileActivity>?,
    @SerializedName(value = "liked_posts", alternate = ["likedPosts", "posts_liked", "postsLiked"])
    val likedPosts: List<PublicProfileActivity>?,
    @SerializedName(value = "recent_replies", alternate = ["recentReplies", "replies"])
    val recentReplies: List<PublicProfileActivity>?,
    @SerializedName(value = "recent_comments", alternate = ["recentComments", "comments"])
    val recentComments: List<PublicProfileActivity>?,
    val favorites: List<PublicProfileFavorite>?,
) {
    // When levelValue is null and the "level" lookup in levelRaw also gives null, the result is 1.
    fun displayLevel(): Int = levelValue
        ?: ContentModelsKt.asProfileInt(levelRaw, "level")
        ?: 1

    // Tries "level_name" before "name"; if neither gives a value and displayLevel resolves to 3,
    // the result is "Nivel 3".
    fun displayLevelName(): String = levelName
        ?: ContentModelsKt.asProfileString(levelRaw, "level_name")
        ?: ContentModelsKt.asProfileString(levelRaw, "name")
        ?: "Nivel ${displayLevel()}"

    // Reads "xp" before "xp_total" from levelRaw, so when both give a value "xp" wins; if nothing
    // resolves the result is 0.
    fun displayXp(): Int = xpTotal
        ?: ContentModelsKt.asProfileInt(levelRaw, "xp")
        ?: ContentModelsKt.asProfileInt(levelRaw, "xp_total")
        ?: 0
}
