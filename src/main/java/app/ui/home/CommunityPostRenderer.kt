/*
 * Draws the community post at each index: invoke unboxes its four arguments into
 * renderCommunityPost. That method builds a dirty mask, casts items[index] to CommunityPost and
 * passes it to communityPost with a click action. The action is read back from composer.G() and
 * rebuilt only when post or onClick report a change or nothing was stored yet.
 */
package app.ui.home

import com.miritro.app.models.CommunityPost
import h0.e_2
import j1.t_2
import op.a_2
import op.l_2
import op.r_2
import yo.m0_2

/** Renders a [communityPost] composable at `items[index]`. */
class CommunityPostRenderer(
    val items: List<Any?>,
    val onClick: l_2<Any?, Any?>
) : r_2<Any?, Any?, Any?, Any?, Any?> {
    fun renderCommunityPost(
        scope: e_2,
        index: Int,
        composer: j1.r_2,
        changed: Int
    ) {
        // Mask 6 covers the scope bits; with changed = 0 and W(scope) false, dirty starts at 2.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.W(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.c(index)) 32 else 16)
        }
        if (composer.q((dirty and 0x93) != 146, dirty and 1)) {
            if (t_2.k()) {
                t_2.o(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            // Throws if the entry is not a CommunityPost.
            val post = items[index] as CommunityPost
            composer.X(1852385295)
            // Kotlin's `or` does not short-circuit, so W(onClick) runs even when W(post) is true.
            val keysChanged = composer.W(post) or composer.W(onClick)
            var clickAction = composer.G()
            if (keysChanged || clickAction === j1.r_2.a.a()) {
                clickAction = CommunityPostClickAction(post, onClick)
                composer.w(clickAction)
            }
            communityPost(post, clickAction as a_2<Any?>, composer, 0)
            composer.R()
            if (t_2.k()) {
                t_2.n()
            }
            return
        }
        composer.O()
    }

    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?
    ): Any? {
        renderCommunityPost(p1 as e_2, (p2 as Number).toInt(), p3 as j1.r_2, (p4 as Number).toInt())
        return m0_2.a
    }
}
