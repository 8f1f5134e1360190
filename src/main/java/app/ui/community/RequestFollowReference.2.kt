package app.ui.community

import com.miritro.app.network.ApiService
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Uses the supplied ApiService rather than ApiClient.apiService, so the receiver can be swapped.
 */
internal class RequestFollowReference(
    private val receiver: ApiService
) : suspend (String) -> Response<ResponseBody> {
    suspend fun requestFollowSuspend(userId: String): Response<ResponseBody> {
        return receiver.requestFollow(userId)
    }

    override suspend fun invoke(userId: String): Response<ResponseBody> = requestFollowSuspend(userId)
}
