/*
 * Request body with non-null content_type and content_id, and empty alternates, so no other key
 * spelling is read.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class FavoriteRequest(
    @SerializedName(value = "content_type", alternate = [])
    val contentType: String,
    @SerializedName(value = "content_id", alternate = [])
    val contentId: String
)
