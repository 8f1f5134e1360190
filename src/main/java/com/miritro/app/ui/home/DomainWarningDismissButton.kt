/*
 * Shows the domain warning's dismiss button only while no domain is picked for editing, and a tap
 * just sets showDomainWarningDialog to false.
 */
package com.miritro.app.ui.home

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DomainWarningDismissButton(
    selectedDomainForEdit: MutableState<Pair<String, String>?>,
    showDomainWarningDialog: MutableState<Boolean>,
    isAdmin: Boolean
) {
    // A non-null pair means an edit is in progress, so the button is left out entirely.
    if (selectedDomainForEdit.value == null) {
        TextButton(
            onClick = { showDomainWarningDialog.value = false }
        ) {
            DomainWarningDismissLabel(isAdmin = isAdmin)
        }
    }
}
