/*
 * Exposes CommunityViewModel.acceptFollowFromNetwork as a reusable (String) -> Unit callback
 * taking a user id.
 */
package app.ui.community

internal class AcceptFollowFromNetworkRef(private val viewModel: CommunityViewModel) : (String) -> Unit {
    override fun invoke(userId: String) = viewModel.acceptFollowFromNetwork(userId)
}
