package app.ui.community

import app.auth2.ApiClient
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Takes the user id on each call, unlike AcceptFollowAction, which fixes it when built.
 */
internal class AcceptFollowRequestLambda : suspend (String) -> Response<ResponseBody> {
    suspend fun invokeWithId(userId: String): Response<ResponseBody> {
        return ApiClient.apiService.respondToFollowRequest(userId, mapOf("decision" to "accept"))
    }

    override suspend fun invoke(userId: String): Response<ResponseBody> = invokeWithId(userId)
}
