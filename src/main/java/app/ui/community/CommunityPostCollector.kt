/*
 * Passes every post the flow emits to the view model's addPost, one at a time and in emission
 * order.
 */
package app.ui.community

internal class CommunityPostCollector(
    private val viewModel: CommunityViewModel
) : kotlinx.coroutines.flow.FlowCollector<com.miritro.app.models.CommunityPost> {
    override suspend fun emit(value: com.miritro.app.models.CommunityPost) {
        viewModel.addPost(value)
    }
}
