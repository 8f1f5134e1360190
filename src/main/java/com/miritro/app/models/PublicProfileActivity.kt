/*
 * Holds one activity entry from a public profile as decoded by Gson. Most fields accept several
 * JSON key spellings through alternate names. Small helpers pick fallbacks for the body text, the
 * title and the post to open.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class PublicProfileActivity(
    val id: String?,
    @SerializedName(value = "post_id", alternate = ["postId", "parent_post_id", "parentPostId"]) val postId: String?,
    val content: String?,
    val text: String?,
    @SerializedName(value = "gif_url", alternate = ["gifUrl"]) val gifUrl: String?,
    @SerializedName(value = "content_type", alternate = ["contentType", "media_type"]) val contentType: String?,
    @SerializedName(value = "content_id", alternate = ["contentId"]) val contentId: String?,
    @SerializedName(value = "mentioned_title", alternate = ["mentionedTitle", "title", "content_title", "contentTitle"]) val mentionedTitle: String?,
    @SerializedName(value = "parent_excerpt", alternate = ["parentExcerpt"]) val parentExcerpt: String?,
    @SerializedName(value = "likes_count", alternate = ["likesCount", "likes"]) val likesCount: Int?,
    @SerializedName(value = "replies_count", alternate = ["repliesCount", "comments"]) val repliesCount: Int?,
    @SerializedName(value = "created_at", alternate = ["createdAt"]) val createdAt: String?
) {
    /**
     * content wins whenever it is non-null, even if empty. text is used only when content is null,
     * and "" is returned when both are null.
     */
    fun displayText(): String = content ?: text ?: ""
    fun displayTitle(): String? = mentionedTitle?.takeIf { it.isNotBlank() }
    /**
     * A blank postId falls back to id. For example, postId " " and id "p7" give "p7", and null is
     * returned when both are null or blank.
     */
    fun targetPostId(): String? = postId?.takeIf { it.isNotBlank() } ?: id?.takeIf { it.isNotBlank() }
}
