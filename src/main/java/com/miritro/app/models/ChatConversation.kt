/*
 * Holds one chat conversation as read from JSON by Gson, where each multiword field accepts either
 * its snake_case key or its camelCase alternate, and derives the label shown for the other
 * participant.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable since any key can be missing; only the last three have null defaults, so
 * Kotlin callers may leave just those out.
 */
data class ChatConversation(
    val id: String?,
    val type: String?,
    val status: String?,
    @SerializedName(value = "last_message_at", alternate = ["lastMessageAt"]) val lastMessageAt: String?,
    @SerializedName(value = "other_user_id", alternate = ["otherUserId"]) val otherUserId: String?,
    @SerializedName(value = "other_username", alternate = ["otherUsername"]) val otherUsername: String?,
    @SerializedName(value = "other_display_name", alternate = ["otherDisplayName"]) val otherDisplayName: String?,
    @SerializedName(value = "other_avatar_url", alternate = ["otherAvatarUrl"]) val otherAvatarUrl: String?,
    @SerializedName(value = "last_message_body", alternate = ["lastMessageBody"]) val lastMessageBody: String?,
    @SerializedName(value = "last_message_type", alternate = ["lastMessageType"]) val lastMessageType: String?,
    @SerializedName(value = "unread_count", alternate = ["unreadCount"]) val unreadCount: Int?,
    @SerializedName(value = "other_online", alternate = ["otherOnline"]) val otherOnline: Boolean? = null,
    @SerializedName(value = "other_last_seen", alternate = ["otherLastSeen"]) val otherLastSeen: String? = null,
    @SerializedName(value = "other_last_read_message_id", alternate = ["otherLastReadMessageId"]) val otherLastReadMessageId: String? = null
) {
    fun displayName(): String =
        otherDisplayName?.takeIf { it.isNotBlank() }
            ?: otherUsername?.takeIf { it.isNotBlank() }?.let { "@$it" }
            ?: "Usuario"
}
