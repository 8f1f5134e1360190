/*
 * Shows the current user, or a guest when there is none, above a list of navigation rows. The user
 * comes from a state flow in the repository, so the header, the plan badge and the admin row
 * redraw whenever sign-in changes. The bottom bar and each row only call the navigation lambdas
 * passed in; this screen holds no state of its own. Every row is drawn by one shared entry
 * composable, which the log-out row reuses with a red tint.
 */
package com.miritro.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.home.MiritroBottomNav
import com.miritro.app.ui.theme.AccentGold
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.CinemaBorder
import com.miritro.app.ui.theme.CinemaSurface
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary

/** The signed-in user (or guest) and its plan, with the ways to Settings, My List, Downloads, Admin and log out. */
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
    // Collected as state, so signing in or out recomposes the screen with the new user.
    val user by UserRepository.currentUser.collectAsState()
    val name = user?.name ?: "Guest"
    // Both fall back when no user is signed in, giving "Guest" on "Free Guest".
    val plan = user?.premiumPlan ?: "Free Guest"

    Scaffold(
        containerColor = CinemaBlack,
        topBar = {
            Row(Modifier.fillMaxWidth().padding(18.dp, 12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The weight takes up the free width and pushes the search button to the far end
                // of the bar.
                Text("Profile", color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                IconButton(onClick = onNavigateToSearch) {
                    Icon(Icons.Default.Search, contentDescription = "Search", tint = TextPrimary)
                }
            }
        },
        bottomBar = {
            MiritroBottomNav(selectedIndex = 4, onNavigate = { tab ->
                when (tab) {
                    // Tab 4 is this screen and is shown as selected; it has no branch, so tapping
                    // it does nothing.
                    0 -> onNavigateToHome()
                    1 -> onNavigateToExplore()
                    2 -> onNavigateToSports()
                    3 -> onNavigateToDownloads()
                }
            })
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(18.dp, 8.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The circle is filled first and its border drawn over the fill.
                    Box(
                        Modifier.size(64.dp).background(Color(0xFF241014), CircleShape).border(1.5.dp, MiritroRed, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // The avatar shows the name's first character in upper case, "G" for a
                        // guest; an empty name shows nothing.
                        Text(name.take(1).uppercase(), color = TextPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(name, color = TextPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                        // The email line is there only for a signed-in user whose email is not
                        // null.
                        user?.email?.let { Text(it, color = TextSecondary, fontSize = 13.sp) }
                        Spacer(Modifier.height(6.dp))
                        // The plan pill is gold only when isPremium is true; guests and free users
                        // get the secondary colour.
                        Text(
                            plan,
                            color = if (user?.isPremium == true) AccentGold else TextSecondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(CinemaSurface).padding(8.dp, 3.dp)
                        )
                    }
                }
                // Spaces the header from the first entry row.
                Spacer(Modifier.height(24.dp))
            }
            // Settings, My List and Downloads are shown to everyone, guests included.
            item { ProfileEntry(Icons.Default.Settings, "Settings", onNavigateToSettings) }
            item { ProfileEntry(Icons.Default.Bookmark, "My List", onNavigateToMyList) }
            item { ProfileEntry(Icons.Default.Download, "Downloads", onNavigateToDownloads) }
            // The admin row appears only when isAdmin is true, so a guest never gets it.
            if (user?.isAdmin == true) {
                item { ProfileEntry(Icons.Default.AdminPanelSettings, "Admin Panel", onNavigateToAdmin) }
            }
            item {
                Spacer(Modifier.height(12.dp))
                // Log Out sits below an extra gap and uses red for both icon and text.
                ProfileEntry(Icons.AutoMirrored.Filled.Logout, "Log Out", onLogout, MiritroRed)
            }
        }
    }
}

/**
 * One navigation row; tint colours both the icon and the label.
 */
@Composable
private fun ProfileEntry(icon: ImageVector, label: String, onClick: () -> Unit, tint: Color = TextPrimary) {
    // The outer padding sits outside the clip and makes the gap between rows. The click is placed
    // after the clip, so its ripple keeps the rounded shape, and the last padding is inner space
    // inside the card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(CinemaSurface)
            .border(1.dp, CinemaBorder, RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description; the label text beside it names the row.
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text(label, color = tint, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
