/*
 * Holds one shared empty composable lambda that has a ColumnScope receiver.
 */
package app.ui.notices

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object NoticeKitSingletons {
    val composable: @Composable ColumnScope.() -> Unit = {}
}
