package com.miritro.app.ui.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// TODO(Admin panel)
@Composable
fun AdminPanelScreen(onBack: () -> Unit) {
    Text("Admin")
}
