/*
 * Reacts to emitted tab names: only "community" updates the view model's filter from the subtitle
 * and composer states, and the store is asked to refresh only when the composer is open.
 */
package app.ui.community

import ralbero.RalbeRoStore
import j1.e6_2
import kotlinx.coroutines.flow.FlowCollector

internal class CommunityTabCollector(
    @JvmField
    internal val viewModel: CommunityViewModel,
    @JvmField
    internal val subtitleState: e6_2,
    @JvmField
    internal val composerState: e6_2,
) : FlowCollector<String> {
    override suspend fun emit(any: String) {
        if (any == "community") {
            this.viewModel.changeFilter(getSubtitle(this.subtitleState), isComposerOpen(this.composerState))
            if (isComposerOpen(this.composerState)) {
                RalbeRoStore.instance.refreshIfStale(0L)
            }
        }
    }
}
