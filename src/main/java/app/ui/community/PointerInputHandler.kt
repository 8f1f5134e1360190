/*
 * Installs a tap-gesture detector on a post whose double tap calls renderPostCard with the search,
 * callback, post, action, int, flag, scope and scroll states this handler was built with.
 */
package app.ui.community

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.miritro.app.models.CommunityPost
import j1.x2_2
import j1.z2_2
import kotlinx.coroutines.CoroutineScope
import r2.a_2
import x.c_2

internal class PointerInputHandler(
    @JvmField
    internal val searchState: z2_2,
    @JvmField
    internal val onQuery: (String) -> Unit,
    @JvmField
    internal val post: CommunityPost,
    @JvmField
    internal val postAction: a_2,
    @JvmField
    internal val intState: x2_2,
    @JvmField
    internal val flagState: z2_2,
    @JvmField
    internal val scope: CoroutineScope,
    @JvmField
    internal val scrollState: c_2,
) : PointerInputEventHandler {
    // Handles a double tap on the post.
    override suspend fun PointerInputScope.invoke() {
        // Only onDoubleTap is given, so single taps and long presses do nothing here;
        // detectTapGestures keeps listening until the pointer input scope is cancelled.
        detectTapGestures(onDoubleTap = {
            renderPostCard(searchState, onQuery, post, postAction, intState, flagState, scope, scrollState)
        })
    }
}
