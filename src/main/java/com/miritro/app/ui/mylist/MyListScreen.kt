/*
 * Renders the My List screen as a scaffold with bottom navigation around one lazy column. That
 * column shows either the watch history or the saved watchlist, and both lists are collected as
 * state from UserRepository flows. MyListScreen owns all screen state: the active tab, selection
 * mode with its list of selected history ids, the delete dialog flag, and the entry whose context
 * sheet is open. It hands the cards plain callbacks that read or change that state.
 * RealWatchHistoryCard derives a progress fraction and a remaining-time caption from each entry's
 * position and duration, while SavedWatchlistCard shows a watchlist MediaItem with play and remove
 * buttons. Deletion runs from Manage, to ticking cards, to the floating Remove button, to the
 * confirm dialog, which passes the ticked ids to the repository.
 */
package com.miritro.app.ui.mylist

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MovieFilter
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.WatchHistoryItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.home.MiritroBottomNav
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.CinemaCard
import com.miritro.app.ui.theme.CinemaSurface
import com.miritro.app.ui.theme.TextPrimary
import com.miritro.app.ui.theme.TextSecondary

/**
 * MyList screen with the Watch History and Saved List tabs.
 * Supports:
 * - Live data from the UserRepository state flows
 * - Progress bar showing elapsed/total time
 * - Context menu bottom sheet (Resume, Share, Details)
 * - Selection/Bulk deletion mode
 * - Empty States
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyListScreen(
    onMediaClick: (MediaItem) -> Unit,
    onPlayDirectWithSeek: (url: String, title: String, media: MediaItem?, seekPosition: Long) -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToExplore: () -> Unit,
    onNavigateToSports: () -> Unit,
    onNavigateToDownloads: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToSearch: () -> Unit
) {
    // The context is passed to every repository call and to the share chooser launch in the
    // context sheet.
    val context = LocalContext.current
    val userAvatarPath = remember { UserRepository.getUserAvatarPath(context) }

    // Observe Single Source of Truth
    val watchHistory by UserRepository.watchHistoryFlow.collectAsState()
    // Both lists come from repository flows collected as Compose state, so any new emission
    // recomposes this screen. Neither list is copied or changed here.
    val watchlist by UserRepository.watchlistFlow.collectAsState()

    // Keyed on Unit, this runs once when the screen enters composition, not on every
    // recomposition. It calls both repository getters and discards whatever they return, so what
    // is displayed comes only from the two collected flows.
    LaunchedEffect(Unit) {
        UserRepository.getWatchHistory(context)
        UserRepository.getWatchlist(context)
    }

    // ── Screen state ───────────────────────────────────────────────────────────
    val categoryTabs = listOf("Home", "Movies", "Web Series", "TV Shows", "My List")
    // Index 4 is "My List" in categoryTabs. The state holder itself, not its value, is handed to
    // the tabs item, so that item can read and change the choice.
    val selectedCategoryIndex = remember { mutableIntStateOf(4) } // My List active by default in My List screen

    // Chooses which list the lazy column renders. Only 0 and 1 are ever assigned, taken from the
    // toggle's forEachIndexed index.
    var selectedTabMode by remember { mutableIntStateOf(0) } // 0 = Watch History, 1 = Saved List

    // Selection applies to watch history only. Only the history tab shows the Manage button, and
    // only history cards receive the selection flags.
    var isSelectionMode by remember { mutableStateOf(false) }
    // Holds history entry ids, not media ids, so the delete acts on exact entries. Because this is
    // a snapshot list, adding or removing an id recomposes the cards, the floating counter and the
    // dialog text that read it.
    val selectedIds = remember { mutableStateListOf<String>() }
    // Set only by the floating Remove button. Confirm, Cancel and an outside dismiss all reset it
    // to false.
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }

    // Item whose context menu is open
    var selectedItemForMenu by remember { mutableStateOf<WatchHistoryItem?>(null) }

    // The inner padding is applied to the content box so that the list and the floating cluster
    // stay clear of the bottom bar. The bar is given -1 as its selected index, which matches none
    // of the indices handled in onNavigate.
    Scaffold(
        bottomBar = {
            MiritroBottomNav(
                selectedIndex = -1,
                onNavigate = { tab ->
                    when (tab) {
                        // Bar indices map in order to home, explore, sports, downloads and
                        // profile. Any index outside 0 to 4 falls through the when and does
                        // nothing.
                        0 -> onNavigateToHome()
                        1 -> onNavigateToExplore()
                        2 -> onNavigateToSports()
                        3 -> onNavigateToDownloads()
                        4 -> onNavigateToProfile()
                    }
                }
            )
        },
        containerColor = CinemaBlack
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Header, category tabs, mode row and cards all sit in one lazy column, so they scroll
            // together. The 90dp bottom content padding leaves space after the last card, in the
            // area where the floating selection cluster appears.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 90.dp)
            ) {
                // Header
                item { MyListTopBarItem(onNavigateToSearch, onNavigateToProfile)(this) }

                // Top Category Chip Tabs
                item { MyListCategoryTabsItem(categoryTabs, onNavigateToHome, onNavigateToExplore, selectedCategoryIndex)(this) }

                // Mode Switch Controls (Watch History vs Saved List)
                item {
                    // The mode row holds the two-option toggle on the left and, when it applies,
                    // the Manage button pushed to the right.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 18.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // History vs List toggle
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(20.dp))
                                .background(CinemaSurface)
                                .border(0.7.dp, Color(0xFF424242), RoundedCornerShape(20.dp))
                                .padding(3.dp)
                        ) {
                            // Each label's index is the value written to selectedTabMode. This
                            // order must therefore stay Watch History then Saved List to match the
                            // 0 and 1 checks further down.
                            val optionTabs = listOf("Watch History", "Saved List")
                            optionTabs.forEachIndexed { index, label ->
                                val isActive = selectedTabMode == index
                                // The active option gets a filled background and a visible border.
                                // The inactive one gets transparent fill and border, so only the
                                // chosen pill stands out.
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(18.dp))
                                        .background(if (isActive) CinemaCard else Color.Transparent)
                                        .border(
                                            width = if (isActive) 0.7.dp else 0.dp,
                                            color = if (isActive) Color(0xFF616161) else Color.Transparent,
                                            shape = RoundedCornerShape(18.dp)
                                        )
                                        .clickable { selectedTabMode = index }
                                        .padding(horizontal = 14.dp, vertical = 6.dp)
                                ) {
                                    // Label color and weight follow the same isActive flag as the
                                    // pill background.
                                    Text(
                                        text = label,
                                        color = if (isActive) TextPrimary else TextSecondary,
                                        fontSize = 11.5.sp,
                                        fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium
                                    )
                                }
                            }
                        }

                        // A weight of 1 takes all leftover width in the row, which pushes the
                        // Manage button to the right edge.
                        Spacer(modifier = Modifier.weight(1f))

                        // Edit / Selection mode toggle
                        if (selectedTabMode == 0 && watchHistory.isNotEmpty()) {
                            // Shown only on the history tab when it has at least one entry. Each
                            // press flips the mode and empties selectedIds, so leaving and
                            // re-entering selection never carries old ticks over.
                            Button(
                                onClick = {
                                    isSelectionMode = !isSelectionMode
                                    selectedIds.clear()
                                },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (isSelectionMode) MiritroRed.copy(alpha = 0.15f) else CinemaCard
                                ),
                                shape = RoundedCornerShape(14.dp),
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                                modifier = Modifier.height(32.dp),
                                border = androidx.compose.foundation.BorderStroke(
                                    0.7.dp,
                                    if (isSelectionMode) MiritroRed else Color(0xFF424242)
                                )
                            ) {
                                // In selection mode the button reads Close with a close icon;
                                // otherwise it reads Manage with the edit icon.
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    if (isSelectionMode) {
                                        Icon(
                                            imageVector = Icons.Default.Close,
                                            contentDescription = "Exit selection",
                                            tint = MiritroRed,
                                            modifier = Modifier.size(12.dp)
                                        )
                                    } else {
                                        EditIcon()
                                    }
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text(
                                        text = if (isSelectionMode) "Close" else "Manage",
                                        color = if (isSelectionMode) MiritroRed else TextPrimary,
                                        fontSize = 10.5.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                }

                // ── RENDER LIST CONTENT ───────────────────────────────────────

                if (selectedTabMode == 0) {
                    // Tab 0: watch history
                    if (watchHistory.isEmpty()) {
                        // A single placeholder item replaces the cards. The Manage button is
                        // hidden while history is empty, so selection mode cannot be switched on
                        // from this state.
                        item {
                            EmptyHistoryPlaceholder(
                                title = "No watch history yet",
                                subtitle = "Movies and shows you watch will show up here.",
                                onExploreClick = onNavigateToExplore
                            )
                        }
                    } else {
                        // Each card is keyed by its history entry id, so Compose keeps per-item
                        // state attached to the right entry when the list changes. Lazy list keys
                        // must be unique within the list, so a duplicate id fails at runtime.
                        items(watchHistory.size, key = { watchHistory[it].id }) { index ->
                            val item = watchHistory[index]
                            // Reading the snapshot list during composition means a toggle
                            // recomposes this card with the new value. The lambdas below capture
                            // this value, which is why they remove the id when it is true and add
                            // it when it is false.
                            val isSelected = selectedIds.contains(item.id)

                            // Checkbox taps and, in selection mode, card taps both flip the same
                            // id, so either one toggles the entry. Outside selection mode a card
                            // tap opens details instead.
                            RealWatchHistoryCard(
                                item = item,
                                selectionMode = isSelectionMode,
                                selected = isSelected,
                                onToggleSelect = {
                                    if (isSelected) selectedIds.remove(item.id)
                                    else selectedIds.add(item.id)
                                },
                                onResume = PlayWatchHistoryAction(item, onPlayDirectWithSeek),
                                onMenuClick = {
                                    selectedItemForMenu = item
                                },
                                onCardClick = {
                                    if (!isSelectionMode) {
                                        // A MediaItem is rebuilt from the history entry's fields,
                                        // using mediaId as its id. The context sheet's View
                                        // Details option builds the same object, so a field added
                                        // here belongs there too.
                                        onMediaClick(
                                            MediaItem(
                                                id = item.mediaId,
                                                title = item.title,
                                                posterUrl = item.posterUrl,
                                                backdropUrl = item.backdropUrl,
                                                year = item.year,
                                                rating = item.rating,
                                                genres = item.genres,
                                                isSeries = item.isSeries,
                                                targetUrl = item.targetUrl
                                            )
                                        )
                                    } else {
                                        // In selection mode a card tap toggles membership. Tapping
                                        // an unticked card adds its id, and tapping it again
                                        // removes it.
                                        if (isSelected) selectedIds.remove(item.id)
                                        else selectedIds.add(item.id)
                                    }
                                }
                            )
                        }
                    }
                }

                // Tab 1 is checked with a separate if rather than an else. Because selectedTabMode
                // only ever holds 0 or 1, exactly one branch emits list items.
                if (selectedTabMode == 1) {
                    // Tab 1: saved watchlist
                    if (watchlist.isEmpty()) {
                        // Same placeholder as the history tab, with wording for the watchlist. Its
                        // button also goes to explore.
                        item {
                            EmptyHistoryPlaceholder(
                                title = "Your list is empty",
                                subtitle = "Save movies and shows to find them here later.",
                                onExploreClick = onNavigateToExplore
                            )
                        }
                    } else {
                        // Watchlist cards are keyed by MediaItem id, so the same uniqueness rule
                        // holds for this list.
                        items(watchlist.size, key = { watchlist[it].id }) { index ->
                            val item = watchlist[index]
                            // Watchlist cards get no selection flags. Their four callbacks come
                            // from helper factories, each bound to this item.
                            SavedWatchlistCard(
                                item = item,
                                onPlay = PlayDirectAction(onPlayDirectWithSeek, item),
                                onRemove = RemoveFromWatchlistAction(context, item),
                                onCardClick = SelectMediaAction(onMediaClick, item)
                            )
                        }
                    }
                }
            }

            // Floating action cluster for multi selection actions
            AnimatedVisibility(
                visible = isSelectionMode && selectedIds.isNotEmpty(),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The cluster is visible only while selection mode is on and at least one id is
                // ticked. Unticking everything fades it out even though selection mode stays on.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(24.dp))
                        .background(CinemaCard)
                        .border(0.7.dp, MiritroRed.copy(alpha = 0.4f), RoundedCornerShape(24.dp))
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The count follows selectedIds; after three cards are ticked it reads "3
                    // selected".
                    Text(
                        text = "${selectedIds.size} selected",
                        color = TextPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(end = 16.dp)
                    )

                    // This only opens the confirm dialog. Nothing is deleted until the dialog's
                    // confirm button runs.
                    Button(
                        onClick = { showDeleteConfirmDialog = true },
                        colors = ButtonDefaults.buttonColors(containerColor = MiritroRed),
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                        modifier = Modifier.height(34.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Same icon-then-label layout as the Manage button, using the delete
                            // icon.
                            DeleteIcon()
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                "Remove",
                                color = TextPrimary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }

        // Delete Confirmation Popup Dialog
        if (showDeleteConfirmDialog) {
            // The repository drops every history entry whose id is in selectedIds and publishes
            // the rest through its flow. The selection is cleared only after the delete has used it.
            AlertDialog(
                onDismissRequest = { showDeleteConfirmDialog = false },
                confirmButton = {
                    Button(
                        onClick = {
                            UserRepository.deleteWatchHistoryItems(context, selectedIds.toSet())
                            
                            showDeleteConfirmDialog = false
                            isSelectionMode = false
                            selectedIds.clear()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = MiritroRed)
                    ) {
                        Text("Confirm Delete", color = TextPrimary, fontSize = 12.sp)
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showDeleteConfirmDialog = false }) {
                        // Cancel and an outside dismiss only hide the dialog. Selection mode and
                        // the ticked ids stay, so the user can change the selection and try again.
                        Text("Cancel", color = TextSecondary)
                    }
                },
                title = {
                    Text("Delete History", color = TextPrimary, fontWeight = FontWeight.Bold)
                },
                text = {
                    Text(
                        "Remove ${selectedIds.size} item(s) from watch history?",
                        color = TextSecondary,
                        fontSize = 12.sp
                    )
                },
                containerColor = CinemaSurface
            )
        }

        // Context menu bottom sheet
        selectedItemForMenu?.let { itemRef ->
            ModalBottomSheet(
                onDismissRequest = { selectedItemForMenu = null },
                containerColor = CinemaSurface
            ) {
                // The sheet exists only while selectedItemForMenu is non-null. itemRef holds the
                // value read when the sheet composed, so the option lambdas never see null, and
                // each option sets the state back to null to close the sheet after acting.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp)
                        .padding(bottom = 32.dp)
                ) {
                    // The title appears in full here, with no line limit as on the card.
                    Text(
                        text = itemRef.title,
                        color = TextPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // For example, a movie of "2021" reads "Movie • 2021".
                    Text(
                        text = "${if (itemRef.isSeries) "Series" else "Movie"} • ${itemRef.year}",
                        color = TextSecondary,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(top = 2.dp)
                    )

                    Spacer(modifier = Modifier.height(20.dp))

                    // Option 1: Play / Resume
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // PlayWatchHistoryAction returns a function, the same one each
                                // card's resume button receives. The trailing call invokes it at
                                // once, and then the sheet is closed.
                                PlayWatchHistoryAction(itemRef, onPlayDirectWithSeek)()
                                selectedItemForMenu = null
                            }
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.PlayArrow, "Resume", tint = MiritroRed, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(14.dp))
                        Text("Resume Playback", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }

                    // Option 2: Share Item
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // A plain-text ACTION_SEND carries only a message built from the
                                // title. It includes no link or media id.
                                val shareIntent = Intent().apply {
                                    action = Intent.ACTION_SEND
                                    putExtra(
                                        Intent.EXTRA_TEXT,
                                        "Join me watching ${itemRef.title} on Miritro! 🍿🍿\n\nShared via Miritro App."
                                    )
                                    type = "text/plain"
                                }
                                // The chooser makes the system show its app picker every time,
                                // instead of sending straight to a remembered default.
                                context.startActivity(Intent.createChooser(shareIntent, "Share"))
                                // Cleared after the chooser launch, so the sheet is gone when the
                                // user comes back.
                                selectedItemForMenu = null
                            }
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Share, "Share", tint = TextPrimary, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(14.dp))
                        Text("Share Link", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }

                    // Option 3: Open details
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Same field-by-field MediaItem mapping as the card tap in the
                                // history list.
                                onMediaClick(
                                    MediaItem(
                                        id = itemRef.mediaId,
                                        title = itemRef.title,
                                        posterUrl = itemRef.posterUrl,
                                        backdropUrl = itemRef.backdropUrl,
                                        year = itemRef.year,
                                        rating = itemRef.rating,
                                        genres = itemRef.genres,
                                        isSeries = itemRef.isSeries,
                                        targetUrl = itemRef.targetUrl
                                    )
                                )
                                selectedItemForMenu = null
                            }
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Info, "Details", tint = TextPrimary, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(14.dp))
                        Text("View Details", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/**
 * Horizontal watch history card with:
 *  1. High quality coil backdrop
 *  2. Remaining-time caption
 *  3. Progress bar along the bottom of the backdrop
 */
@Composable
fun RealWatchHistoryCard(
    item: WatchHistoryItem,
    selectionMode: Boolean,
    selected: Boolean,
    onToggleSelect: () -> Unit,
    onResume: () -> Unit,
    onMenuClick: () -> Unit,
    onCardClick: () -> Unit
) {
    // Calculate Timestamp progress
    val progressPercent = if (item.totalDurationMs > 0L) {
        (item.lastPositionMs.toFloat() / item.totalDurationMs.toFloat()).coerceIn(0.01f, 1f)
    } else {
        // With a positive duration, progress is position over duration clamped to 0.01..1, so an
        // opened entry always shows a sliver. For example, 30 of 120 minutes gives 0.25, position
        // 0 gives 0.01, and a position past the end gives 1. Without a positive duration the bar
        // is empty.
        0f
    }

    // Counts whole minutes remaining, rounded down by integer division and never negative. For
    // example, 7,200,000 ms total with 1,800,000 ms watched leaves 5,400,000 ms, which is 90
    // minutes.
    val timeLeftMinutes = ((item.totalDurationMs - item.lastPositionMs).coerceAtLeast(0L) / 60000L).toInt()

    // The duration check comes first, so an entry without a duration reads "Recently watched"
    // rather than "Completed", even though its time left is 0. Otherwise 0 or 1 minute (anything
    // under 120,000 ms, given the rounding) reads "Completed", 45 reads "45m left", and 90 reads
    // "1h 30m left".
    val statusDescription = when {
        item.totalDurationMs <= 0L -> "Recently watched"
        timeLeftMinutes <= 1 -> "Completed"
        timeLeftMinutes < 60 -> "${timeLeftMinutes}m left"
        else -> "${timeLeftMinutes / 60}h ${timeLeftMinutes % 60}m left"
    }

    // Series entries lead with season and episode, so season 2 episode 5 with 45 minutes left
    // reads "S2:E5 • 45m left". Movies put the status first and then the year, or a fixed fallback
    // year when the stored year is empty.
    val epString = if (item.isSeries) {
        "S${item.seasonNumber}:E${item.episodeNumber} • $statusDescription"
    } else {
        "$statusDescription • ${item.year.ifEmpty { "2024" }}"
    }

    // The whole card is clickable and calls onCardClick. Its border switches to the accent color
    // while the entry is selected.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(CinemaSurface)
            .border(
                0.7.dp,
                if (selected) MiritroRed else Color(0xFF22222D),
                RoundedCornerShape(14.dp)
            )
            .clickable { onCardClick() }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection Checker toggle
        if (selectionMode) {
            // The checkbox appears only in selection mode. It ignores the new checked value and
            // calls onToggleSelect, leaving the caller to decide from its own selection list.
            Checkbox(
                checked = selected,
                onCheckedChange = { onToggleSelect() },
                colors = CheckboxDefaults.colors(
                    checkedColor = MiritroRed,
                    uncheckedColor = Color(0xFF71717A),
                    checkmarkColor = Color.White
                ),
                modifier = Modifier.padding(end = 6.dp)
            )
        }

        // Backdrop thumbnail with progress overlay
        Box(
            modifier = Modifier
                .size(width = 104.dp, height = 68.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF181820))
        ) {
            // The backdrop is preferred, and the poster is used only when the backdrop URL is
            // empty. The Box's background shows wherever the image has not been drawn.
            AsyncImage(
                model = if (item.backdropUrl.isNotEmpty()) item.backdropUrl else item.posterUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                filterQuality = FilterQuality.High
            )

            // Bottom shade gradient
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.6f)),
                            startY = 30f
                        )
                    )
            )

            // Drawn last in the Box, so it sits over the image and over the shade, whose gradient
            // starts 30 px from the top. Progress is passed as a lambda that returns the fraction
            // computed above.
            LinearProgressIndicator(
                progress = { progressPercent },
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .height(3.5.dp),
                color = MiritroRed,
                trackColor = Color.White.copy(alpha = 0.4f)
            )
        }

        Spacer(Modifier.width(14.dp))

        // Title, status and genres
        Column(modifier = Modifier.weight(1f)) {
            // Title and caption are each held to one line, so long names are cut rather than
            // wrapped.
            Text(
                text = item.title,
                color = TextPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Spacer(Modifier.height(2.dp))
            // The caption takes the highlight color only in the "Completed" case. It uses the same
            // two conditions as statusDescription, so an entry without a duration never gets it.
            Text(
                text = epString,
                color = if (timeLeftMinutes <= 1 && item.totalDurationMs > 0L) Color(0xFF10B981) else TextSecondary,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
            Spacer(Modifier.height(6.dp))

            // Genre Tag Chip Row
            if (item.genres.isNotEmpty()) {
                // Genre chips sit in their own horizontal lazy row. Only the first two genres are
                // ever shown, however many the entry has.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    val cleanedGenres = item.genres.take(2)
                    items(cleanedGenres.size) { idx ->
                        GenreChip(cleanedGenres[idx])
                    }
                }
            }
        }

        Spacer(Modifier.width(8.dp))

        // The resume and menu controls are removed in selection mode, which leaves taps to the
        // card and the checkbox.
        if (!selectionMode) {
            // Controls
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Resume button
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF1A1A22))
                        .border(1.dp, Color(0xFF2A2A38), CircleShape)
                        .clickable { onResume() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = "Resume",
                        tint = Color.White,
                        modifier = Modifier.size(18.dp)
                    )
                }

                // Menu button
                IconButton(
                    onClick = { onMenuClick() },
                    modifier = Modifier.size(32.dp)
                ) {
                    MoreOptionsIcon()
                }
            }
        }
    }
}

/**
 * Card for an item in the saved watchlist.
 */
@Composable
fun SavedWatchlistCard(
    item: MediaItem,
    onPlay: () -> Unit,
    onRemove: () -> Unit,
    onCardClick: () -> Unit
) {
    // Same card frame as the history card, but without selection, progress overlay or a selected
    // border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(CinemaSurface)
            .border(0.7.dp, Color(0xFF22222D), RoundedCornerShape(14.dp))
            .clickable { onCardClick() }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Same backdrop-then-poster choice as the history card. Here the image itself carries the
        // size, clip and background, since there is no overlay Box.
        AsyncImage(
            model = if (item.backdropUrl.isNotEmpty()) item.backdropUrl else item.posterUrl,
            contentDescription = item.title,
            modifier = Modifier
                .size(width = 104.dp, height = 68.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF181820)),
            contentScale = ContentScale.Crop,
            filterQuality = FilterQuality.High
        )

        Spacer(Modifier.width(14.dp))

        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title,
                color = TextPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Spacer(Modifier.height(2.dp))
            // Series are labelled "Web Series" here, while the history context sheet says
            // "Series". The year is shown as stored, with no fallback.
            Text(
                text = "${if (item.isSeries) "Web Series" else "Movie"} • ${item.year}",
                color = TextSecondary,
                fontSize = 11.5.sp
            )
            Spacer(Modifier.height(4.dp))
            // The rating is printed as stored, after a star.
            Text(
                text = "⭐ ${item.rating}",
                color = Color(0xFFFFB800),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.width(8.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The round play button calls onPlay. The icon button beside it calls onRemove, with
            // no confirmation step on this screen.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF1A1A22))
                    .border(1.dp, Color(0xFF2A2A38), CircleShape)
                    .clickable { onPlay() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Play",
                    tint = Color.White,
                    modifier = Modifier.size(18.dp)
                )
            }

            IconButton(
                onClick = { onRemove() },
                modifier = Modifier.size(32.dp)
            ) {
                RemoveIcon()
            }
        }
    }
}

/**
 * Placeholder shown when a list is empty.
 */
@Composable
fun EmptyHistoryPlaceholder(
    title: String,
    subtitle: String,
    onExploreClick: () -> Unit
) {
    // As one item in the lazy column, its height comes from its content, so it appears directly
    // under the mode row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A circular badge holding the film icon sits above the title.
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(Color(0xFF1D0E12))
                .border(1.dp, MiritroRed.copy(alpha = 0.4f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.MovieFilter,
                contentDescription = null,
                tint = MiritroRed,
                modifier = Modifier.size(36.dp)
            )
        }

        Spacer(Modifier.height(18.dp))
        Text(
            text = title,
            color = TextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = subtitle,
            color = Color(0xFF8E8E98),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp
        )

        Spacer(Modifier.height(22.dp))

        // Runs the caller's onExploreClick; both uses on this screen pass the explore navigation.
        Button(
            onClick = onExploreClick,
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MiritroRed)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Explore, "Explore", modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(8.dp))
                Text("Explore Miritro", fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Small edit icon for the Manage button. It has no content description because the button's text
 * already labels it.
 */
@Composable
fun EditIcon() {
    Icon(Icons.Default.Edit, contentDescription = null, tint = TextPrimary, modifier = Modifier.size(12.dp))
}

/**
 * Delete icon for the floating Remove button, likewise unlabelled because the text beside it names
 * the action.
 */
@Composable
fun DeleteIcon() {
    Icon(Icons.Default.Delete, contentDescription = null, tint = TextPrimary, modifier = Modifier.size(14.dp))
}

/**
 * A rounded tag for one genre name, used at most twice per history card.
 */
@Composable
fun GenreChip(genre: String) {
    Text(
        text = genre,
        color = TextSecondary,
        fontSize = 10.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(CinemaCard)
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
