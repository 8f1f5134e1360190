/*
 * Sends its j1_2 argument straight into MainNavGraph.navigateHome, nothing else.
 */
package app.ui.navigation

import r8.j1_2

suspend fun releaseSlot(navController: j1_2) {
    MainNavGraph.navigateHome(
        navController = navController
    )
}
