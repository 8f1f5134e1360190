/*
 * Describes the follow relationship between the viewer and one user, parsed by Gson, where each
 * status field accepts a snake_case key or its camelCase or longer alternates.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only user lacks a default, and every other field is null when its key is absent, so missing
 * flags and counts arrive as null rather than false or zero.
 */
data class FollowStatusData(
    val user: FollowUser?,
    @SerializedName(value = "is_self", alternate = ["isSelf"]) val isSelf: Boolean? = null,
    @SerializedName(value = "follow_status", alternate = ["followStatus"]) val followStatus: String? = null,
    @SerializedName(value = "outgoing_status", alternate = ["outgoingStatus", "outgoing_follow_status"]) val outgoingStatus: String? = null,
    @SerializedName(value = "incoming_status", alternate = ["incomingStatus", "incoming_follow_status"]) val incomingStatus: String? = null,
    @SerializedName(value = "can_chat", alternate = ["canChat"]) val canChat: Boolean? = null,
    @SerializedName(value = "followers_count", alternate = ["followersCount"]) val followersCount: Int? = null,
    @SerializedName(value = "following_count", alternate = ["followingCount"]) val followingCount: Int? = null
)
