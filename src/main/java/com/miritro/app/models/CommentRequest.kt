/*
 * A comment's text and target, serialized by Gson with snake_case keys for contentType, tmdbId and
 * parentId.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class CommentRequest(
    @SerializedName("content_type") val contentType: String,
    @SerializedName("tmdb_id") val tmdbId: String,
    val text: String,
    @SerializedName("parent_id") val parentId: Int? = null
)
