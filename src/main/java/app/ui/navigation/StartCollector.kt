/*
 * Invoking it runs MainNavGraph.navigateToHomeRoot on navController; the scope goes unused.
 */
package app.ui.navigation

import kotlinx.coroutines.CoroutineScope
import r8.j1_2

private class StartCollector(private val navController: j1_2) {
    suspend operator fun invoke(scope: CoroutineScope) { MainNavGraph.navigateToHomeRoot(navController) }
}
