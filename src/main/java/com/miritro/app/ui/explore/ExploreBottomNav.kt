/*
 * Wires the shared bottom navigation bar for the explore screen. It marks slot 1 as selected and
 * maps each other tapped slot index to one of the supplied navigation callbacks.
 */
package com.miritro.app.ui.explore

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.miritro.app.ui.home.MiritroBottomNav

internal class ExploreBottomNav(
    private val onNavigateHome: () -> Unit,
    private val onNavigateSports: () -> Unit,
    private val onNavigateDownloads: () -> Unit,
    private val onNavigateProfile: () -> Unit,
    ) {
    @Composable
    operator fun invoke() {
        // Index 1 is this screen, so it has no action.
        val onNavigate = remember(onNavigateHome, onNavigateSports, onNavigateDownloads, onNavigateProfile) {
            { index: Int ->
                when (index) {
                    0 -> onNavigateHome()
                    2 -> onNavigateSports()
                    3 -> onNavigateDownloads()
                    4 -> onNavigateProfile()
                }
                // Any index other than 0, 2, 3 or 4 falls through the when and does nothing. The
                // lambda returns Unit explicitly.
                Unit
            }
        }

        MiritroBottomNav(
            selectedIndex = 1,
            onNavigate = onNavigate,
        )
    }
}
