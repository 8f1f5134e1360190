/*
 * Receives navigation route strings from a flow and may call viewModel.loadContent for the
 * contentId and contentType fixed at construction.
 */
package com.miritro.app.ui.screens.details

import kotlinx.coroutines.flow.FlowCollector
import state.AppState

// Reloads the content whenever the collected route is a details route.
internal class DetailsRouteCollector(
    private val viewModel: DetailsViewModel,
    private val contentId: String,
    private val contentType: String,
    private val appState: AppState,
) : FlowCollector<String> {
    override suspend fun emit(route: String) {
        // This is a prefix match, so "details/42" triggers a load, while "home" or a bare
        // "details" with no slash does nothing.
        if (route.startsWith("details/")) {
            // appState.shouldRefresh() is read again on each emission, so only that call decides
            // whether this load is forced; every load asks for playback to be preserved.
            viewModel.loadContent(
                contentId = contentId,
                contentType = contentType,
                forceRefresh = appState.shouldRefresh(),
                preservePlayback = true,
            )
        }
    }
}
