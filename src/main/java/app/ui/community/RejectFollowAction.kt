/*
 * Sends a reject decision for one user's follow request as a zero-argument suspend call that
 * returns the raw Retrofit response.
 */
package app.ui.community

import app.auth2.ApiClient

internal class RejectFollowAction(
    private val userId: String
) : suspend () -> retrofit2.Response<com.miritro.app.models.FeedResponse<com.miritro.app.models.FollowStatusData>> {
    override suspend fun invoke() =
        ApiClient.apiService.respondToFollowRequest(userId, mapOf("decision" to "reject"))
}
