/*
 * Request body reporting one content item, with season and episode optional and null by default.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ReportRequest(
    @SerializedName("content_id") val contentId: String,
    @SerializedName("content_type") val contentType: String,
    val reason: String,
    val season: Int? = null,
    val episode: Int? = null
)
