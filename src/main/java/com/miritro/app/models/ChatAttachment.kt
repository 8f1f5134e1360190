/*
 * Describes one chat attachment; every field is nullable, and each multiword field reads from
 * either its snake_case or its camelCase JSON key.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class ChatAttachment(
    val id: String?,
    @SerializedName(value = "public_url", alternate = ["publicUrl"])
    val publicUrl: String?,
    @SerializedName(value = "mime_type", alternate = ["mimeType"])
    val mimeType: String?,
    @SerializedName(value = "media_type", alternate = ["mediaType"])
    val mediaType: String?,
    @SerializedName(value = "file_size", alternate = ["fileSize"])
    val fileSize: Long?
)
