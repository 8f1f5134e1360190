/*
 * A Compose disposal handle that passes the stored listener to navController.N when disposed.
 */
package app.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import r8.h0_2
import r8.j1_2

class RemoveListenerHandle(
    private val navController: j1_2,
    private val listener: h0_2.c_2
) : DisposableEffectResult {
    override fun dispose() {
        navController.N(listener)
    }
}
