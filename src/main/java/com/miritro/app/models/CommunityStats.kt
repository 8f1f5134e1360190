/*
 * Holds a user's community activity and level progress as Gson parses it from JSON. Most fields
 * accept several key spellings, in snake_case or camelCase, so differently named responses fill
 * the same fields.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the response leaves null. The level field has no
 * annotation, so it matches only the key "level".
 */
data class CommunityStats(
    @SerializedName(value = "total_posts", alternate = ["totalPosts", "posts_count", "postsCount"])
    val totalPosts: Int?,
    @SerializedName(value = "total_likes", alternate = ["totalLikes", "likes_count", "likesCount", "likes_received"])
    val totalLikes: Int?,
    @SerializedName(value = "total_replies", alternate = ["totalReplies", "replies_count", "repliesCount"])
    val totalReplies: Int?,
    val level: Int?,
    @SerializedName(value = "xp", alternate = ["xp_total"])
    val xp: Int?,
    @SerializedName(value = "xp_week", alternate = ["xpWeek"])
    val xpWeek: Int? = null,
    @SerializedName(value = "rank_week", alternate = ["rankWeek"])
    val rankWeek: Int? = null,
    @SerializedName(value = "level_name", alternate = ["levelName"])
    val levelName: String?,
    @SerializedName(value = "xp_to_next", alternate = ["xpToNext", "xp_to_next_level"])
    val xpToNext: Int?,
    @SerializedName(value = "next_level_xp", alternate = ["nextLevelXp"])
    val nextLevelXp: Int?,
    @SerializedName(value = "current_level_xp", alternate = ["currentLevelXp"])
    val currentLevelXp: Int?
)
