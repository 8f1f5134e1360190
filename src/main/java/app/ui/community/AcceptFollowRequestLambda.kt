/*
 * Accepts a follow request for a user id supplied at call time. invoke delegates to invokeWithId,
 * which posts the decision "accept" and returns the unprocessed Retrofit response.
 */
package app.ui.community

import app.auth2.ApiClient
import com.miritro.app.models.FeedResponse
import com.miritro.app.models.FollowStatusData
import retrofit2.Response

internal class AcceptFollowRequestLambda : suspend (String) -> Response<FeedResponse<FollowStatusData>> {
    suspend fun invokeWithId(userId: String): Response<FeedResponse<FollowStatusData>> {
        return ApiClient.apiService.respondToFollowRequest(userId, mapOf("decision" to "accept"))
    }

    override suspend fun invoke(userId: String): Response<FeedResponse<FollowStatusData>> = invokeWithId(userId)
}
