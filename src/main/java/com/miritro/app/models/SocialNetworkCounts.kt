/*
 * Carries the sizes of a user's follower, following, pending-request and suggestion lists, parsed
 * by Gson from JSON.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * Each count is nullable and defaults to null, so a missing key stays distinct from a real zero.
 * Gson writes the snake_case names and reads either form.
 */
data class SocialNetworkCounts(
    @SerializedName(value = "followers_count", alternate = ["followersCount"]) val followersCount: Int? = null,
    @SerializedName(value = "following_count", alternate = ["followingCount"]) val followingCount: Int? = null,
    @SerializedName(value = "incoming_requests_count", alternate = ["incomingRequestsCount"]) val incomingRequestsCount: Int? = null,
    @SerializedName(value = "outgoing_requests_count", alternate = ["outgoingRequestsCount"]) val outgoingRequestsCount: Int? = null,
    @SerializedName(value = "suggestions_count", alternate = ["suggestionsCount"]) val suggestionsCount: Int? = null
)
