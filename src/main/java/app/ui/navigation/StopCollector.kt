/*
 * Invoking it calls MainNavGraph.navigateHome2 with navController, ignoring the scope.
 */
package app.ui.navigation

import kotlinx.coroutines.CoroutineScope
import r8.j1_2

private class StopCollector(private val navController: j1_2) {
    suspend operator fun invoke(scope: CoroutineScope) { MainNavGraph.navigateHome2(navController) }
}
