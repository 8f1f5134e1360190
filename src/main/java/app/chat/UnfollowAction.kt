/*
 * Click handler that declines the bound user's follow request through SocialViewModel.
 */
package app.chat

import com.miritro.app.models.FollowUser

internal class UnfollowAction(private val viewModel: SocialViewModel, private val user: FollowUser) : () -> Unit {
    override fun invoke() {
        viewModel.respondToFollowRequest(user, accept = false)
    }
}
