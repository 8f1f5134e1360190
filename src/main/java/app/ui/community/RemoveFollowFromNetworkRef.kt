/*
 * Exposes CommunityViewModel.removeFollowFromNetwork as a reusable (String) -> Unit callback
 * taking a user id.
 */
package app.ui.community

internal class RemoveFollowFromNetworkRef(private val viewModel: CommunityViewModel) : (String) -> Unit {
    override fun invoke(userId: String) = viewModel.removeFollowFromNetwork(userId)
}
