/*
 * Renders the live-sports section: the header's view-all calls onNavigateSports, and the row shows
 * at most eight matches from the shared mutable state, starting playback directly when one is
 * tapped. The instance runs as an invoke operator with a LazyItemScope receiver.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.data.model.SportMatchItem

class LiveSportsItem(private val onNavigateSports: () -> Unit, private val onPlaySportDirect: (SportMatchItem, String) -> Unit, private val liveSportMatches: MutableState<List<SportMatchItem>>) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(24.dp))
        SectionHeaderRow(
            title = "\uD83D\uDD34 Live Sports & Matches",
            onViewAllClick = onNavigateSports
        )
        Spacer(Modifier.height(12.dp))
        LiveSportsHomeRow(
            // Only the first 8 live matches are shown on the home screen.
            matches = liveSportMatches.value.take(8),
            onPlayMatch = { match -> onPlaySportDirect(match, match.defaultStreamUrl) }
        )
    }
}
