/*
 * Holds one chat message as read from JSON by Gson, with snake_case keys primary and camelCase
 * keys as alternates, together with its attachment and reaction lists.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * Only senderAvatarUrl and reactions default to null; attachments has no default, so every
 * constructor call must pass it, even if just null.
 */
data class ChatMessage(
    val id: String?,
    @SerializedName(value = "conversation_id", alternate = ["conversationId"]) val conversationId: String?,
    @SerializedName(value = "sender_id", alternate = ["senderId"]) val senderId: String?,
    @SerializedName(value = "sender_username", alternate = ["senderUsername"]) val senderUsername: String?,
    @SerializedName(value = "sender_display_name", alternate = ["senderDisplayName"]) val senderDisplayName: String?,
    @SerializedName(value = "sender_avatar_url", alternate = ["senderAvatarUrl"]) val senderAvatarUrl: String? = null,
    @SerializedName(value = "message_type", alternate = ["messageType"]) val messageType: String?,
    val body: String?,
    val status: String?,
    @SerializedName(value = "created_at", alternate = ["createdAt"]) val createdAt: String?,
    val attachments: List<ChatAttachment>?,
    val reactions: List<ChatReaction>? = null
)
