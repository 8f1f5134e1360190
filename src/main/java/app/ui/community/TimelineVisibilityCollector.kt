/*
 * On each true emission, hides the store's sheet and sets the search query to "timeline"; a false
 * emission does nothing.
 */
package app.ui.community

import ralbero.RalbeRoStore
import j1.e6_2
import j1.z2_2
import kotlinx.coroutines.flow.FlowCollector

internal class TimelineVisibilityCollector(
    @JvmField
    internal val composerState: ComposerState,
    @JvmField
    internal val searchState: z2_2,
    @JvmField
    internal val playerState: e6_2,
    @JvmField
    internal val replyState: e6_2,
) : FlowCollector<Boolean> {
    override suspend fun emit(any: Boolean) {
        if (any) {
            RalbeRoStore.instance.hideSheet()
            setSearchQuery(this.searchState, "timeline")
            // Loading starts only when both the composer and reply checks pass, and only after the
            // query has been set.
            if (isComposerOpen(this.playerState) && isReplyOpen(this.replyState)) {
                this.composerState.startLoading()
            }
        }
    }
}
