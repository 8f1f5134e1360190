/*
 * Holds a user's public counters as read from JSON by Gson. Each field reads its snake_case key or
 * any listed alternate spelling, so payloads that name the same count differently fill the same
 * property.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * Every count is nullable, so a key that is absent from the payload leaves the property null
 * rather than zero.
 */
data class PublicUserStats(
    @SerializedName(alternate = ["postsCount", "total_posts", "totalPosts", "posts"], value = "posts_count") val postsCount: Int?,
    @SerializedName(alternate = ["repliesCount", "total_replies", "totalReplies", "comments"], value = "replies_count") val repliesCount: Int?,
    @SerializedName(alternate = ["likesReceived", "total_likes", "totalLikes", "likes"], value = "likes_received") val likesReceived: Int?,
    @SerializedName(alternate = ["favoritesCount"], value = "favorites_count") val favoritesCount: Int?,
    @SerializedName(alternate = ["achievementsCount"], value = "achievements_count") val achievementsCount: Int?,
    @SerializedName(alternate = ["followersCount"], value = "followers_count") val followersCount: Int?,
    @SerializedName(alternate = ["followingCount"], value = "following_count") val followingCount: Int?
)
