/*
 * Groups the optional intro, recap, outro and post-credits segments for one title and episode;
 * absent parts stay null.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class SkipSegments(
    val imdbId: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val intro: SkipSegment? = null,
    val recap: SkipSegment? = null,
    val outro: SkipSegment? = null,
    @SerializedName("post_credits") val postCredits: SkipSegment? = null
)
