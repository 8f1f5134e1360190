/*
 * Shows the panel title and the signed-in email from UserRepository.currentUser. If there is no
 * user or no email, the line ends after "Signed in as".
 */
package com.miritro.app.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextSecondary

@Composable
internal fun AdminPanelScreenHeader() {
    Column {
        Text("MiriTro Control Center", color = MiritroRed, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(
            "Signed in as ${UserRepository.currentUser.value?.email ?: ""}",
            color = TextSecondary,
            fontSize = 12.sp
        )
    }
}
