/*
 * A suspending action run for one shot page. It activates the current shot in the player manager
 * only when the autoplay gate gives up a token for this index and the lifecycle is at least
 * RESUMED. It then preloads an ad for adUnitId.
 */
package com.miritro.app.ui.screens.shots

import ads.AdManager
import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.miritro.app.models.Shot

internal class ShotViewReporter(
    private val autoplayGate: ShotAutoplayGate,
    private val shotIndex: Int,
    private val lifecycleOwner: LifecycleOwner,
    private val playerManager: ShotPlayerManager,
    private val context: Context,
    private val adUnitId: String,
    private val listState: PagerState,
    private val playerState: State<List<Shot>>
) {

    suspend operator fun invoke() {
        // consumeToken is called on every run, before the lifecycle check. Because &&
        // short-circuits, the lifecycle is checked only when consumeToken returns true.
        if (autoplayGate.consumeToken(shotIndex) && lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            playerManager.activate(getCurrentShotId(listState, playerState))
        }
        // Runs on every call, whether or not playback was activated.
        AdManager.preload(context.applicationContext, adUnitId)
    }

}
