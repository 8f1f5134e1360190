/*
 * Requests to follow one fixed user as a zero-argument suspend call returning the raw response.
 */
package app.ui.community

import app.auth2.ApiClient

internal class RequestFollowAction(
    private val userId: String
) : suspend () -> retrofit2.Response<com.miritro.app.models.FeedResponse<com.miritro.app.models.FollowStatusData>> {
    override suspend fun invoke() = ApiClient.apiService.requestFollow(userId)
}
