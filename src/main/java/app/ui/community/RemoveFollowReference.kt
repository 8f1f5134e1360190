/*
 * Turns the removeFollow call of a supplied ApiService into a suspend function of a user id.
 * invoke forwards to removeFollowSuspend, which returns the service's response unchanged.
 */
package app.ui.community

import com.miritro.app.network.ApiService
import com.miritro.app.models.FeedResponse
import com.miritro.app.models.FollowStatusData
import retrofit2.Response

internal class RemoveFollowReference(
    private val receiver: ApiService
) : suspend (String) -> Response<FeedResponse<FollowStatusData>> {
    suspend fun removeFollowSuspend(userId: String): Response<FeedResponse<FollowStatusData>> {
        return receiver.removeFollow(userId)
    }

    override suspend fun invoke(userId: String): Response<FeedResponse<FollowStatusData>> = removeFollowSuspend(userId)
}
