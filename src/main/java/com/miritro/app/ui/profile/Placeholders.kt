package com.miritro.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// TODO(Profile, Settings and the biometric lock)
@Composable
fun ProfileScreen(
    onNavigateToHome: () -> Unit,
    onNavigateToExplore: () -> Unit,
    onNavigateToSports: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToMyList: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToAdmin: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onLogout: () -> Unit
) {
    Text("Profile")
}
