/*
 * Holds a user record parsed by Gson, mapping several JSON spellings of each key onto one
 * property, and derives an avatar link and a non-empty label for display.
 */
package com.miritro.app.models

import app.auth2.ApiClient
import com.google.gson.annotations.SerializedName

/**
 * followedAt is also filled from responded_at or respondedAt, so it may hold a response time. The
 * displayName property and the displayName() function can coexist because the property compiles to
 * getDisplayName, and the function never returns null or blank.
 */
data class FollowUser(
    val id: String?,
    val username: String?,
    @SerializedName(value = "display_name", alternate = ["displayName"]) val displayName: String?,
    @SerializedName(value = "avatar_url", alternate = ["avatarUrl"]) val avatarUrl: String?,
    @SerializedName(value = "requested_at", alternate = ["requestedAt"]) val requestedAt: String?,
    @SerializedName(value = "followed_at", alternate = ["followedAt", "responded_at", "respondedAt"]) val followedAt: String? = null,
    val level: Int? = null,
    val xp: Int? = null,
    @SerializedName(value = "posts_count", alternate = ["postsCount"]) val postsCount: Int? = null,
    @SerializedName(value = "followers_count", alternate = ["followersCount"]) val followersCount: Int? = null,
    @SerializedName(value = "following_count", alternate = ["followingCount"]) val followingCount: Int? = null,
    @SerializedName(value = "follow_status", alternate = ["followStatus"]) val followStatus: String? = null,
    @SerializedName(value = "outgoing_status", alternate = ["outgoingStatus", "outgoing_follow_status", "outgoingFollowStatus"]) val outgoingStatus: String? = null,
    @SerializedName(value = "incoming_status", alternate = ["incomingStatus", "incoming_follow_status", "incomingFollowStatus"]) val incomingStatus: String? = null,
    @SerializedName(value = "can_chat", alternate = ["canChat"]) val canChat: Boolean? = null
) {
    /**
     * Passes the raw avatarUrl, which may be null, to ApiClient.resolveUrl and returns its
     * nullable result.
     */
    fun displayAvatar(): String? = ApiClient.resolveUrl(avatarUrl)

    // Falls back from the display name to "@username", then to a generic label.
    fun displayName(): String =
        displayName.takeIf { !it.isNullOrBlank() }
            ?: username.takeIf { !it.isNullOrBlank() }?.let { "@$it" }
            ?: "Usuario"
}
