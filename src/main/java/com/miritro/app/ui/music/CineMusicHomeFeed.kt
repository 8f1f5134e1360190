package com.miritro.app.ui.music

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.AlbumItem
import com.miritro.app.data.model.MusicFeed
import com.miritro.app.data.model.MusicSearchResult
import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary
import kotlinx.coroutines.delay

/**
 * The Music tab: the feed (hero, continue listening, top albums, categories with paging, search)
 * and, through its own nav row, the listening history and the offline downloads. An opened album
 * covers the tab until its back button.
 */
@Composable
fun CineMusicHomeFeed(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val navItems = remember {
        listOf(MusicNavItem("Home", Icons.Default.Home, 0), MusicNavItem("History", Icons.Default.History, 1), MusicNavItem("Downloads", Icons.Default.Download, 2))
    }
    val selectedNav = remember { mutableIntStateOf(0) }
    val feed = remember { mutableStateOf(MusicFeed()) }
    val isLoadingFeed = remember { mutableStateOf(true) }
    val selectedCategory = remember { mutableStateOf("") }
    val currentPage = remember { mutableIntStateOf(1) }
    val isLoadingSongs = remember { mutableStateOf(false) }
    val categorySongs = remember { mutableStateOf<List<SongItem>>(emptyList()) }
    val totalSongsCount = remember { mutableIntStateOf(0) }
    val hasMore = remember { mutableStateOf(true) }
    val searchQuery = remember { mutableStateOf("") }
    val searchResultObj = remember { mutableStateOf(MusicSearchResult()) }
    val isSearching = remember { mutableStateOf(false) }
    val selectedSongForMenu = remember { mutableStateOf<SongItem?>(null) }
    val showAllAlbumsSheet = remember { mutableStateOf(false) }
    val openedAlbum = remember { mutableStateOf<AlbumItem?>(null) }
    val onOpenAlbum: (AlbumItem) -> Unit = { openedAlbum.value = it }

    LaunchedEffect(Unit) {
        val loaded = MusicRepository.getFeed()
        feed.value = loaded
        if (selectedCategory.value.isBlank()) selectedCategory.value = loaded.categories.firstOrNull()?.key ?: ""
        isLoadingFeed.value = false
    }
    // Page 1 of the selected category, whenever a chip resets the paging state.
    LaunchedEffect(selectedCategory.value, categorySongs.value.isEmpty() && currentPage.intValue == 1) {
        val category = selectedCategory.value
        if (category.isBlank() || categorySongs.value.isNotEmpty()) return@LaunchedEffect
        isLoadingSongs.value = true
        val res = MusicRepository.getCategorySongs(category, 1, 50)
        categorySongs.value = res.songs
        totalSongsCount.intValue = res.total
        hasMore.value = res.hasMore
        isLoadingSongs.value = false
        CineMusicHomeFeedPrefetch(feed.value, res).prefetch()
    }
    LaunchedEffect(searchQuery.value) {
        val q = searchQuery.value.trim()
        if (q.isBlank()) { searchResultObj.value = MusicSearchResult(); return@LaunchedEffect }
        delay(400)
        isSearching.value = true
        searchResultObj.value = MusicRepository.searchMusic(q)
        isSearching.value = false
    }

    Box(modifier.fillMaxSize().background(Color(0xFF0A0B12))) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                navItems.forEach { nav ->
                    val selected = selectedNav.intValue == nav.index
                    Row(
                        Modifier.background(if (selected) MiritroRed else Color(0xFF181A26), RoundedCornerShape(14.dp))
                            .clickable { selectedNav.intValue = nav.index }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(nav.icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(nav.title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            when (selectedNav.intValue) {
                1 -> CineMusicHistoryScreen(selectedSongForMenu, onStartListening = { selectedNav.intValue = 0 })
                2 -> CineMusicDownloadsScreen(selectedSongForMenu, onDiscover = { selectedNav.intValue = 0 })
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    item {
                        OutlinedTextField(
                            value = searchQuery.value,
                            onValueChange = { searchQuery.value = it },
                            placeholder = { Text("Search songs, artists, albums", color = textSecondary) },
                            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = textSecondary) },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                    }
                    if (searchQuery.value.isNotBlank()) {
                        val result = searchResultObj.value
                        if (isSearching.value) {
                            item { Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MiritroRed) } }
                        } else if (result.topMatch == null && result.similarResults.isEmpty() && result.albums.isEmpty()) {
                            item { Text("No results for \"${searchQuery.value.trim()}\"", color = textSecondary, modifier = Modifier.padding(16.dp)) }
                        } else {
                            result.topMatch?.let { top ->
                                item { Column(Modifier.padding(horizontal = 16.dp)) { CineMusicTopMatchItem(top, context, searchResultObj, selectedSongForMenu).invoke(this@item) } }
                            }
                            val songRow = SongRowContent(result.similarResults, context, searchResultObj, selectedSongForMenu)
                            items(result.similarResults.size) { i -> Box(Modifier.padding(horizontal = 16.dp)) { songRow.invoke(this@items, i) } }
                            val albumRow = AlbumItemContent(result.albums, onOpenAlbum)
                            items(result.albums.size) { i -> Box(Modifier.padding(horizontal = 16.dp)) { albumRow.invoke(this@items, i) } }
                        }
                    } else if (isLoadingFeed.value) {
                        item { Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MiritroRed) } }
                    } else {
                        val hero = feed.value.heroSlides
                        if (hero.isNotEmpty()) item {
                            LazyRow(Modifier.padding(bottom = 18.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp)) {
                                items(hero) { slide ->
                                    Box(Modifier.width(280.dp).height(150.dp).clickable {
                                        slide.song?.let { MusicPlayerManager.playSong(context, it, feed.value.popularTracks) }
                                    }) {
                                        MiritroArtworkImage(slide.artworkUrl, slide.title, Modifier.fillMaxSize(), RoundedCornerShape(16.dp), showBadge = false)
                                        Column(Modifier.align(Alignment.BottomStart).padding(12.dp)) {
                                            Text(slide.badge.uppercase(), color = MiritroRed, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
                                            Text(slide.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                                            Text(slide.artist, color = textPrimary, fontSize = 12.sp)
                                        }
                                    }
                                }
                            }
                        }
                        val recent = MusicPlayerManager.continueListening.toList().ifEmpty { feed.value.continueListening }
                        if (recent.isNotEmpty()) item {
                            Column {
                                Text("CONTINUE LISTENING", color = textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, modifier = Modifier.padding(horizontal = 16.dp))
                                Spacer(Modifier.height(8.dp))
                                val cards = ContinueListeningItem(recent, context)
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp)) {
                                    items(recent.size) { i -> cards.invoke(this, i) }
                                }
                                Spacer(Modifier.height(18.dp))
                            }
                        }
                        item { TopAlbumsItem(onOpenAlbum, showAllAlbumsSheet, feed).invoke(this) }
                        item { CineMusicHomeFeedCategories(feed, selectedCategory, coroutineScope, currentPage, isLoadingSongs, categorySongs, totalSongsCount, hasMore).invoke(this) }
                        val songs = categorySongs.value
                        items(songs) { song ->
                            Box(Modifier.padding(horizontal = 16.dp)) {
                                SongRowItem(song, onPlay = PlayCategorySongAction(context, song, categorySongs), onMenu = SelectSongForMenuAction(song, selectedSongForMenu))
                            }
                        }
                        if (isLoadingSongs.value) {
                            item { Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MiritroRed) } }
                        } else if (hasMore.value && songs.isNotEmpty()) {
                            item { LoadMoreButton(coroutineScope, currentPage, selectedCategory, categorySongs, hasMore).invoke(this) }
                        }
                        item { Spacer(Modifier.height(100.dp)) }
                    }
                }
            }
        }
        openedAlbum.value?.let { album ->
            AlbumDetailScreen(album, selectedSongForMenu, onBack = { openedAlbum.value = null })
        }
    }

    if (showAllAlbumsSheet.value) {
        AllAlbumsSheet(feed.value.topAlbums, onDismiss = { showAllAlbumsSheet.value = false }, onSelectAlbum = onOpenAlbum)
    }
    SongOptionsMenu(selectedSongForMenu)
}
