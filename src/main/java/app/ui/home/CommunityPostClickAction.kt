package app.ui.home

import com.miritro.app.models.CommunityPost
import op.a_2
import op.l_2
import wp.s_2
import yo.m0_2

/** Routes a community-post click through the provided callback if the post id is valid. */
internal class CommunityPostClickAction(
    val post: CommunityPost,
    val callback: l_2<Any?, Any?>
) : a_2<Any?> {
    fun perform() {
        val postId = post.id
        var id: String? = postId
        // When s_2.o0(postId) is true the id is cleared, so the check below skips the callback.
        if (s_2.o0(postId)) id = null
        if (id != null) {
            callback.invoke(id)
        }
    }

    /**
     * Always returns m0_2.a, whether or not the callback ran.
     */
    override fun invoke(): Any? {
        perform()
        return m0_2.a
    }
}
