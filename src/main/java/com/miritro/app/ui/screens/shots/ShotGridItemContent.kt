/*
 * Draws one grid card for a shot, using its position in the unfiltered list for numbering and
 * resume matching.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.models.Shot

@Composable
private fun LazyGridItemScope.ShotGridItem(
    index: Int,
    items: List<Pair<Int, Shot>>,
    resume: ShotResumeTarget?,
    seenIds: Set<Long>,
    onClick: (Shot) -> Unit,
) {
    val (originalIndex, shot) = items[index]
    // A Rewatch target never marks the card; for Restart or others it marks it without the
    // Continue flag, e.g. originalIndex 3 with a Continue target at index 3 gives isResume and
    // isContinue both true.
    val isResume = resume?.let { it.index == originalIndex && it.kind != ShotResumeTarget.ResumeKind.Rewatch } ?: false
    ShotGridCard(
        itemNumber = shotDisplayNumber(shot, originalIndex),
        isSeen = shot.id in seenIds,
        isResume = isResume,
        isContinue = isResume && resume?.kind == ShotResumeTarget.ResumeKind.Continue,
        onClick = { onClick(shot) },
    )
}
