/*
 * Chooses the dismiss label from isAdmin: "Dismiss (10m)" for admins, otherwise "Understood", both
 * shown in the secondary text colour.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.miritro.app.ui.theme.TextSecondary

@Composable
internal fun RowScope.DomainWarningDismissLabel(
    isAdmin: Boolean
) {
    Text(
        if (isAdmin) "Dismiss (10m)" else "Understood",
        color = TextSecondary
    )
}
