/*
 * Reloads the post through the view model when a collected event equals "community-post-" plus its
 * id; other events are ignored.
 */
package app.ui.community

import kotlinx.coroutines.flow.FlowCollector

class CommunityEventListener(private val postId: String, private val viewModel: PostViewModel) : FlowCollector<String> {
    override suspend fun emit(event: String) {
        if (event == "community-post-$postId") viewModel.loadPost(postId)
    }
}
