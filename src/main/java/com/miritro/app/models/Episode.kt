/*
 * Holds one episode decoded by Gson, where each field's alternate names let snake_case, camelCase
 * and other key spellings fill the same property. displayOverview and displayStill turn the
 * nullable overview and still URL into values ready for display, the still being passed through
 * ApiClient.resolveUrl unless it is already absolute.
 */
package com.miritro.app.models

import app.auth2.ApiClient
import com.google.gson.annotations.SerializedName

/**
 * If a JSON object carries more than one of a field's accepted names, Gson keeps the value of the
 * last one read.
 */
data class Episode(
    val id: String?,
    @SerializedName(value = "episode_number", alternate = ["episodeNumber"]) val episodeNumber: Int,
    @SerializedName(value = "season_number", alternate = ["seasonNumber"]) val seasonNumber: Int?,
    val title: String?,
    @SerializedName(
        value = "overview",
        alternate = ["description", "synopsis", "sinopse"],
    )
    val overview: String? = null,
    @SerializedName(
        value = "still_url",
        alternate = [
            "stillUrl",
            "still_path",
            "stillPath",
            "thumbnail",
            "thumb",
            "image",
            "image_url",
            "imageUrl",
            "poster",
            "poster_url",
            "posterUrl",
            "cover",
            "cover_url",
            "coverUrl",
        ],
    )
    val stillUrl: String? = null,
    @SerializedName(value = "player_url", alternate = ["playerUrl", "video_url", "videoUrl", "url"]) val playerUrl: String?,
    @SerializedName(value = "audio_type", alternate = ["audioType", "audio"]) val audioType: String?,
    @SerializedName(value = "server_name", alternate = ["serverName", "server"]) val serverName: String?,
    val quality: String?
) {
    /**
     * Returns an empty string instead of null, so a missing overview shows as blank text.
     */
    fun displayOverview(): String =
        overview.orEmpty()

    /**
     * Trims the still URL and yields null when it is null or blank, so "  " gives null. An http or
     * https URL is returned unchanged, and anything else, such as "/stills/e1.jpg", goes to
     * ApiClient.resolveUrl.
     */
    fun displayStill(): String? =
        stillUrl
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { raw ->
                if (raw.startsWith("http://") || raw.startsWith("https://")) raw else ApiClient.resolveUrl(raw)
            }
}
