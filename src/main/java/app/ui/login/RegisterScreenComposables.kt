/*
 * Stores a ColumnScope composable lambda that draws FocusTermsNote for the register screen.
 */
package app.ui.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Layout frame for RegisterScreen.
 */
object RegisterScreenComposables {
    val frameLambda: @Composable ColumnScope.() -> Unit = {
        FocusTermsNote()
    }
}
