/*
 * Holds one bottom navigation entry: its route, its title and two icons.
 */
package app.ui.navigation

data class BottomNavItem(
    val route: String,
    val title: String,
    val icon: p2.d_2,
    val iconOutlined: p2.d_2
)
