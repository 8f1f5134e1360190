/*
 * Exposes CommunityViewModel.rejectFollowFromNetwork as a reusable (String) -> Unit callback
 * taking a user id.
 */
package app.ui.community

internal class RejectFollowFromNetworkRef(private val viewModel: CommunityViewModel) : (String) -> Unit {
    override fun invoke(userId: String) = viewModel.rejectFollowFromNetwork(userId)
}
