/*
 * Captures a post along with list state, a coroutine scope, request flags and navigation inputs.
 * Each invocation calls postScreen with them and the username of the post's displayUser, which is
 * read at click time rather than at construction.
 */
package app.ui.community

import androidx.compose.foundation.lazy.LazyListState
import com.miritro.app.models.CommunityPost
import j1.x2_2
import j1.z2_2
import kotlinx.coroutines.CoroutineScope

class UserClickAction(private val post: CommunityPost, private val navigateUserRequested: Boolean, private val consumeNavigateUserRequest: () -> Unit, private val targetIsVisible: Boolean, private val scope: CoroutineScope, private val listState: LazyListState, private val navigate: z2_2, private val sortBadge: x2_2) : () -> Unit {
    override operator fun invoke() = postScreen(navigateUserRequested, consumeNavigateUserRequest, targetIsVisible, scope, listState, navigate, sortBadge, post.displayUser().username)
}
