/*
 * Places the shared top app bar above the list and forwards search and profile taps; its refresh
 * handler is empty, so refreshing does nothing here.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.ui.home.TopAppBarSection

internal class MyListTopBarItem(private val onSearchClick: () -> Unit, private val onNavigateProfile: () -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TopAppBarSection(
            onSearchClick = onSearchClick,
            onRefresh = { },
            onNavigateProfile = onNavigateProfile
        )
    }
}
