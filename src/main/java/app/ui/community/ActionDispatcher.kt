/*
 * Holds a post and user id; invoking it passes both to the stored action.
 */
package app.ui.community

import com.miritro.app.models.CommunityPost

class ActionDispatcher(private val action: (CommunityPost, String) -> Unit, private val post: CommunityPost, private val targetUserId: String) : () -> Unit {
    override operator fun invoke() = action.invoke(post, targetUserId)
}
