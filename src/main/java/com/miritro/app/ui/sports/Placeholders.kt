package com.miritro.app.ui.sports

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.SportMatchItem

// TODO(Sports screen)
@Composable
fun SportsScreen(
    onPlayMatch: (SportMatchItem, String) -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToExplore: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToMyList: () -> Unit,
    onNavigateToProfile: () -> Unit
) {
    Text("Sports")
}
