/*
 * Click handler that accepts the bound user's follow request through SocialViewModel.
 */
package app.chat

import com.miritro.app.models.FollowUser

internal class FollowAction(private val viewModel: SocialViewModel, private val user: FollowUser) : () -> Unit {
    override fun invoke() {
        viewModel.respondToFollowRequest(user, accept = true)
    }
}
