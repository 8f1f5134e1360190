/*
 * Draws the bottom navigation bar from a fixed table of five labelled icons and reports taps by
 * index. An index is a tab's position in that table, so callers such as HomeScreen map indices to
 * screens and depend on this order.
 */
package com.miritro.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextSecondary

/**
 * The order here defines the indices passed to onNavigate.
 */
private val bottomNavTabs = listOf(
    "Home" to Icons.Filled.Home,
    "Explore" to Icons.Filled.Explore,
    "Sports" to Icons.Filled.SportsSoccer,
    "Downloads" to Icons.Filled.Download,
    "Profile" to Icons.Filled.Person
)

/** The main tabs: 0 Home, 1 Explore, 2 Sports, 3 Downloads, 4 Profile; -1 selects none. */
@Composable
fun MiritroBottomNav(selectedIndex: Int, onNavigate: (Int) -> Unit) {
    NavigationBar(containerColor = CinemaBlack) {
        // Each pair is destructured into its label and icon; index is its position in the table.
        bottomNavTabs.forEachIndexed { index, (label, icon) ->
            val isSelected = index == selectedIndex
            NavigationBarItem(
                selected = isSelected,
                onClick = { if (!isSelected) onNavigate(index) },
                icon = { MiritroBottomNavIcon(icon, label)() },
                label = { MiritroBottomNavLabel(label, isSelected)() },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MiritroRed,
                    selectedTextColor = MiritroRed,
                    unselectedIconColor = TextSecondary,
                    unselectedTextColor = TextSecondary,
                    indicatorColor = MiritroRed.copy(alpha = 0.15f)
                )
            )
        }
    }
}
