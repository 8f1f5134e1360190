package com.miritro.app

import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritro.app.data.scraper.syncDynamicScraperDomains
import com.miritro.app.data.model.LiveTvChannel
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.SportMatchItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.security.BiometricPromptManager
import com.miritro.app.ui.admin.AdminPanelScreen
import com.miritro.app.ui.auth.LoginScreen
import com.miritro.app.ui.auth.OnboardingScreen
import com.miritro.app.ui.auth.SignUpScreen
import com.miritro.app.ui.downloads.DownloadsScreen
import com.miritro.app.ui.explore.ExploreScreen
import com.miritro.app.ui.home.DetailScreen
import com.miritro.app.ui.home.HomeScreen
import com.miritro.app.ui.music.FloatingMusicMiniPlayer
import com.miritro.app.ui.music.FullMusicPlayerDialog
import com.miritro.app.ui.mylist.MyListScreen
import com.miritro.app.ui.player.CinePlayer
import com.miritro.app.ui.profile.ProfileScreen
import com.miritro.app.ui.settings.SettingsScreen
import com.miritro.app.ui.splash.SplashScreen
import com.miritro.app.ui.sports.SportsScreen
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.CinemaRed
import com.miritro.app.update.AppUpdateManager
import com.miritro.app.update.InAppUpdateDialog
import com.miritro.app.update.AppVersionInfo

import kotlinx.coroutines.launch

// The MiriTroApp composable: the top-level Compose entry point.
// It holds the shared screen state, the startup and update effects, the lock and
// account-blocked gates, and the screen router with the player and mini-player overlays.

/**
 * Top-level Compose entry point of the app: sets up the screen state, runs the startup
 * effects and routes between screens, the player and the overlays.
 */
@Composable
fun MiriTroApp(activity: MainActivity) {
    val context = androidx.compose.ui.platform.LocalContext.current

    // ── Screen state ──────────────────────────────────────────────────────
    var currentScreen by remember { androidx.compose.runtime.mutableStateOf(Screen.SPLASH) }
    SideEffect {
        activity.setCurrentActiveScreen(currentScreen)
    }
    var previousScreen: Screen? by remember { androidx.compose.runtime.mutableStateOf<Screen?>(null) }
    var lastExitBackPress by remember { androidx.compose.runtime.mutableLongStateOf(0L) }

    // ── Handle Scraper Domain Alerts (Notifications) ────────────────────
    androidx.compose.runtime.LaunchedEffect(Unit) {
        MiritroEngine.setOnAdminScraperAlert { type, domain, message ->
            if (UserRepository.isAdmin) {
                // Post notification
                val title = "⚠️ Scraper Domain Alert: $type"
                val body = "Domain $domain alert: $message. View Admin Panel for status."
                activity.postAdminScraperNotification(title, body)
            }
        }
    }

    // Data for details
    var selectedMedia by remember { androidx.compose.runtime.mutableStateOf<MediaItem?>(null) }
    var selectedSportMatch by remember { androidx.compose.runtime.mutableStateOf<SportMatchItem?>(null) }
    var selectedLiveTvChannel by remember { androidx.compose.runtime.mutableStateOf<LiveTvChannel?>(null) }
    var activeLiveTvChannels by remember { androidx.compose.runtime.mutableStateOf<List<LiveTvChannel>>(emptyList()) }
    var activeStreamUrl by remember { androidx.compose.runtime.mutableStateOf("") }
    var directPlayerTitle by remember { androidx.compose.runtime.mutableStateOf("MiriTro Stream") }

    var activeEpisodeTitle by remember { androidx.compose.runtime.mutableStateOf("") }
    var activeSeasonNumber by remember { androidx.compose.runtime.mutableIntStateOf(1) }
    var activeEpisodeNumber by remember { androidx.compose.runtime.mutableIntStateOf(1) }

    var exploreInitialCategory by remember { androidx.compose.runtime.mutableStateOf("All") }
    var exploreInitialTitle by remember { androidx.compose.runtime.mutableStateOf("") }

    // Picture in Picture (PiP) minimization
    var isPlayerMinimized by remember { androidx.compose.runtime.mutableStateOf(false) }

    var activeSeekPosition by remember { androidx.compose.runtime.mutableLongStateOf(0L) }

    // ── Player launchers: set every piece of player state, then switch to the player ──
    fun openPlayer(
        url: String,
        title: String,
        item: MediaItem?,
        match: SportMatchItem?,
        channel: LiveTvChannel?,
        channels: List<LiveTvChannel>,
        seekPosition: Long,
        episodeTitle: String = "",
        seasonNumber: Int = 1,
        episodeNumber: Int = 1
    ) {
        // A failure to pause music never stops the video from starting.
        try { com.miritro.app.player.MusicPlayerManager.pause() } catch (_: Exception) {}
        selectedSportMatch = match
        selectedLiveTvChannel = channel
        activeLiveTvChannels = channels
        selectedMedia = item
        activeStreamUrl = url
        directPlayerTitle = title
        activeSeekPosition = seekPosition
        activeEpisodeTitle = episodeTitle
        activeSeasonNumber = seasonNumber
        activeEpisodeNumber = episodeNumber
        activity.setPlayerActive(true)
        isPlayerMinimized = false
        currentScreen = Screen.PLAYER
    }

    fun launchPlayer(url: String, title: String, item: MediaItem?, seekPosition: Long, episodeTitle: String = "", seasonNumber: Int = 1, episodeNumber: Int = 1) =
        openPlayer(url, title, item, null, null, emptyList(), seekPosition, episodeTitle, seasonNumber, episodeNumber)

    // Resuming from the watch history plays the episode its entry saved.
    fun resumePlayer(url: String, title: String, item: MediaItem?, seekPosition: Long) {
        val saved = UserRepository.getWatchHistory(context).firstOrNull { it.mediaId == item?.id && url == it.streamUrl.ifEmpty { it.targetUrl } }
        launchPlayer(url, title, item, seekPosition, saved?.episodeTitle.orEmpty(), saved?.seasonNumber ?: 1, saved?.episodeNumber ?: 1)
    }

    fun launchSportPlayer(match: SportMatchItem, url: String) =
        openPlayer(url, match.title, null, match, null, emptyList(), 0L)

    // The URL and title of a channel always come from the channel itself.
    fun launchLiveTvPlayer(channel: LiveTvChannel, channels: List<LiveTvChannel>) =
        openPlayer(channel.streamUrl, channel.name, null, null, channel, channels, 0L)

    // Double back to exit logic handler
    val handleExitBack = {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastExitBackPress < 2000) {
            activity.finish()
        } else {
            lastExitBackPress = currentTime
            android.widget.Toast.makeText(context, "Press back again to exit MiriTro", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    val isBiometricLockEnabled = remember { BiometricPromptManager.isBiometricLockEnabled(context) }
    var isAppUnlocked by remember { androidx.compose.runtime.mutableStateOf(!isBiometricLockEnabled) }

    // Auto-Update State
    var availableUpdate by remember { androidx.compose.runtime.mutableStateOf<AppVersionInfo?>(null) }
    var showUpdateDialog by remember { androidx.compose.runtime.mutableStateOf(false) }
    val scope = androidx.compose.runtime.rememberCoroutineScope()


    androidx.compose.runtime.LaunchedEffect(Unit) {
        com.miritro.app.data.scraper.MiritroEngine.syncDynamicScraperDomains(context)
    }

    // Trigger Auto-Update check on app launch.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        val remoteInfo = AppUpdateManager.checkVersionOnline(context)
        val currentVersionCode = AppUpdateManager.getInstalledVersionCode(context)
        val currentVersionName = AppUpdateManager.getInstalledVersionName(context)

        if (remoteInfo != null) {
            val cleanCurrentName = currentVersionName.trimStart(*charArrayOf())
            val cleanRemoteName = remoteInfo.versionName.trimStart(*charArrayOf())

            // Show update dialog if:
            //   - Remote version code is strictly greater (higher version number), OR
            //   - Update is marked forced AND the version names do not exactly match
            val shouldShow = remoteInfo.versionCode > currentVersionCode ||
                    (remoteInfo.isForced && cleanRemoteName != cleanCurrentName)
            
            if (shouldShow) {
                val isDismissed = com.miritro.app.update.AppUpdateManager.isUpdateDismissed(context, remoteInfo.versionCode)
                if (remoteInfo.isForced || !isDismissed) {
                    availableUpdate = remoteInfo
                    showUpdateDialog = true
                }
            }
        }
    }

    // Prompt for biometrics while the app is locked
    androidx.compose.runtime.LaunchedEffect(isAppUnlocked) {
        if (!isAppUnlocked) {
            if (BiometricPromptManager.canAuthenticate(context)) {
                BiometricPromptManager.showBiometricPrompt(
                    activity = activity,
                    title = "MiriTro Biometric Unlock",
                    subtitle = "Confirm fingerprint, face or PIN to open",
                    onSuccess = { isAppUnlocked = true },
                    onError = { }
                )
            }
        }
    }

    val isUserBlocked by UserRepository.isUserBlocked.collectAsState()
    val blockReason by UserRepository.blockReason.collectAsState()

    // Set up real-time suspension monitoring polling
    androidx.compose.runtime.LaunchedEffect(Unit) {
        while (true) {
            UserRepository.checkUserAccountStatus()
            kotlinx.coroutines.delay(15_000L) // Poll account status every 15 seconds
        }
    }

    if (isUserBlocked) {
        // Stop any playing audio/video if suspended
        androidx.compose.runtime.LaunchedEffect(Unit) {
            com.miritro.app.player.MusicPlayerManager.stop(context)
            com.miritro.app.player.CineVideoPlayerManager.pause()
        }

        // Intercept back buttons to prevent bypassing via back gestures
        BackHandler(enabled = true) { }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CinemaBlack),
            contentAlignment = Alignment.Center
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .wrapContentHeight(),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = androidx.compose.ui.graphics.Color(0xFF14141E)),
                border = androidx.compose.foundation.BorderStroke(1.dp, androidx.compose.ui.graphics.Color(0x44E50914))
            ) {
                Column(
                    modifier = Modifier
                        .padding(24.dp),
                    horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
                ) {
                    // Circle with red lock icon
                    Box(
                        modifier = Modifier
                            .size(76.dp)
                            .background(androidx.compose.ui.graphics.Color(0x22E50914), androidx.compose.foundation.shape.CircleShape)
                            .border(1.5.dp, CinemaRed, androidx.compose.foundation.shape.CircleShape),
                        contentAlignment = androidx.compose.ui.Alignment.Center
                    ) {
                        Icon(
                            imageVector = androidx.compose.material.icons.Icons.Default.Lock,
                            contentDescription = "Account Blocked",
                            modifier = Modifier.size(40.dp),
                            tint = CinemaRed
                        )
                    }

                    Spacer(modifier = Modifier.height(20.dp))

                    Text(
                        text = "Account Suspended",
                        color = androidx.compose.ui.graphics.Color.White,
                        fontSize = 22.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Text(
                        text = "Your MiriTro account has been blocked by the administrator.",
                        color = androidx.compose.ui.graphics.Color(0xFF9E9EB2),
                        fontSize = 14.sp,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        lineHeight = 20.sp
                    )

                    if (blockReason.isNotBlank()) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(androidx.compose.ui.graphics.Color(0x22E50914))
                                .border(1.dp, androidx.compose.ui.graphics.Color(0x44E50914), androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
                                .padding(14.dp)
                        ) {
                            Column {
                                Text(
                                    text = "Reason for suspension:",
                                    color = androidx.compose.ui.graphics.Color(0xFFFF7B7B),
                                    fontSize = 11.sp,
                                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = blockReason,
                                    color = androidx.compose.ui.graphics.Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
                                    lineHeight = 18.sp
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    Button(
                        onClick = { activity.finishAffinity() },
                        colors = ButtonDefaults.buttonColors(containerColor = CinemaRed),
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                    ) {
                        Text("Exit Application", fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                    }
                }
            }
        }
        return
    }

    if (!isAppUnlocked) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CinemaBlack),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
                horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
            ) {
                // Lock premium design
                Box(
                    modifier = Modifier
                        .size(90.dp)
                        .background(androidx.compose.ui.graphics.Color(0xFF1D0E12), androidx.compose.foundation.shape.CircleShape)
                        .border(1.5.dp, CinemaRed, androidx.compose.foundation.shape.CircleShape),
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) {
                    Icon(
                        imageVector = androidx.compose.material.icons.Icons.Default.Fingerprint,
                        contentDescription = "Lock",
                        modifier = Modifier.size(52.dp),
                        tint = CinemaRed
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                Text(
                    text = "MiriTro Secured",
                    color = androidx.compose.ui.graphics.Color.White,
                    fontSize = 24.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "Biometric lock is active. Please authenticate using your fingerprint, face, or device PIN to continue.",
                    color = androidx.compose.ui.graphics.Color(0xFF8E8E9F),
                    fontSize = 14.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    lineHeight = 20.sp
                )

                Spacer(modifier = Modifier.height(32.dp))

                Button(
                    onClick = {
                        BiometricPromptManager.showBiometricPrompt(
                            activity = activity,
                            title = "MiriTro Biometric Unlock",
                            subtitle = "Confirm fingerprint, face or PIN to open",
                            onSuccess = { isAppUnlocked = true },
                            onError = { err ->
                                android.widget.Toast.makeText(context, err, android.widget.Toast.LENGTH_SHORT).show()
                            }
                        )
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = CinemaRed),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                ) {
                    Text("Authenticate Now", fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                }
            }
        }
        return
    }

    Box(modifier = androidx.compose.ui.Modifier.fillMaxSize()) {
        // ── Compose Navigation Switcher ───────────────────────────────────────
        if (activity.isInPipMode || (currentScreen == Screen.PLAYER && !isPlayerMinimized)) {
            // Nothing is drawn behind the full-screen player or while in PiP mode.
        } else {
            when (currentScreen) {
                Screen.SPLASH -> {
            SplashScreen(
                onFinish = {
                    currentScreen = if (UserRepository.isLoggedIn()) Screen.HOME else Screen.ONBOARDING
                }
            )
        }

        Screen.ONBOARDING -> {
            BackHandler(onBack = { handleExitBack() })
            OnboardingScreen(
                onSignUp = {
                    previousScreen = Screen.ONBOARDING
                    currentScreen = Screen.SIGNUP
                },
                onLogin = {
                    previousScreen = Screen.ONBOARDING
                    currentScreen = Screen.LOGIN
                },
                onContinueAsGuest = {
                    previousScreen = Screen.ONBOARDING
                    currentScreen = Screen.HOME
                }
            )
        }

        Screen.LOGIN -> {
            BackHandler { currentScreen = Screen.ONBOARDING }
            LoginScreen(
                onLoginSuccess = {
                    currentScreen = Screen.HOME
                },
                onNavigateToSignUp = {
                    currentScreen = Screen.SIGNUP
                },
                onNavigateToOnboarding = {
                    currentScreen = Screen.ONBOARDING
                }
            )
        }

        Screen.SIGNUP -> {
            BackHandler { currentScreen = Screen.ONBOARDING }
            SignUpScreen(
                onSignUpSuccess = {
                    currentScreen = Screen.HOME
                },
                onNavigateToLogin = {
                    currentScreen = Screen.LOGIN
                },
                onNavigateToOnboarding = {
                    currentScreen = Screen.ONBOARDING
                }
            )
        }

        Screen.HOME -> {
            BackHandler(onBack = { handleExitBack() })
            HomeScreen(
                onMediaClick = { media ->
                    previousScreen = Screen.HOME
                    selectedMedia = media
                    currentScreen = Screen.DETAIL
                },
                onPlayDirect = { url, title, media ->
                    previousScreen = Screen.HOME
                    launchPlayer(
                        url = url,
                        title = title,
                        item = media,
                        seekPosition = 0L
                    )
                },
                onPlayDirectWithSeek = { url, title, media, seekPosition ->
                    previousScreen = Screen.HOME
                    resumePlayer(
                        url = url,
                        title = title,
                        item = media,
                        seekPosition = seekPosition
                    )
                },
                onNavigateToExplore = {
                    exploreInitialCategory = "All"
                    exploreInitialTitle = ""
                    currentScreen = Screen.EXPLORE
                },
                onNavigateToExploreCategory = { category, title ->
                    exploreInitialCategory = category
                    exploreInitialTitle = title
                    currentScreen = Screen.EXPLORE
                },
                onNavigateToDownloads = {
                    currentScreen = Screen.DOWNLOADS
                },
                onNavigateToMyList = {
                    currentScreen = Screen.MY_LIST
                },
                onNavigateToProfile = {
                    currentScreen = Screen.PROFILE
                },
                onNavigateToAdmin = {
                    previousScreen = Screen.HOME
                    currentScreen = Screen.ADMIN
                },
                onNavigateToSports = {
                    currentScreen = Screen.SPORTS
                },
                onPlaySportMatch = { match, url ->
                    previousScreen = Screen.HOME
                    launchSportPlayer(match, url)
                },
                onPlayLiveCast = { ch, list ->
                    previousScreen = Screen.HOME
                    launchLiveTvPlayer(ch, list)
                },
                onNavigateToExploreInit = { exploreInitialCategory = "All"; exploreInitialTitle = ""; currentScreen = Screen.EXPLORE }
            )
        }

        Screen.EXPLORE -> {
            BackHandler { currentScreen = Screen.HOME }
            ExploreScreen(
                onMediaClick = { media ->
                    previousScreen = Screen.EXPLORE
                    selectedMedia = media
                    currentScreen = Screen.DETAIL
                },
                onPlayDirect = { url, title ->
                    previousScreen = Screen.EXPLORE
                    launchPlayer(
                        url = url,
                        title = title,
                        item = null,
                        seekPosition = 0L
                    )
                },
                onNavigateToHome = { currentScreen = Screen.HOME },
                onNavigateToSports = { currentScreen = Screen.SPORTS },
                onNavigateToDownloads = { currentScreen = Screen.DOWNLOADS },
                onNavigateToMyList = { currentScreen = Screen.MY_LIST },
                onNavigateToProfile = { currentScreen = Screen.PROFILE },
                onBack = { },
                initialCategory = exploreInitialCategory,
                initialTitle = exploreInitialTitle
            )
        }

        Screen.SPORTS -> {
            BackHandler { currentScreen = Screen.HOME }
            SportsScreen(
                onPlayMatch = { match, url ->
                    previousScreen = Screen.SPORTS
                    launchSportPlayer(match, url)
                },
                onNavigateToHome = { currentScreen = Screen.HOME },
                onNavigateToExplore = { currentScreen = Screen.EXPLORE },
                onNavigateToDownloads = { currentScreen = Screen.DOWNLOADS },
                onNavigateToMyList = { currentScreen = Screen.MY_LIST },
                onNavigateToProfile = { currentScreen = Screen.PROFILE }
            )
        }

        Screen.DOWNLOADS -> {
            BackHandler { currentScreen = Screen.HOME }
            DownloadsScreen(
                onMediaClick = { media ->
                    previousScreen = Screen.DOWNLOADS
                    selectedMedia = media
                    currentScreen = Screen.DETAIL
                },
                onPlayOffline = { url, title ->
                    previousScreen = Screen.DOWNLOADS
                    launchPlayer(
                        url = url,
                        title = title,
                        item = null,
                        seekPosition = 0L
                    )
                },
                onNavigateToHome = { currentScreen = Screen.HOME },
                onNavigateToExplore = { currentScreen = Screen.EXPLORE },
                onNavigateToSports = { currentScreen = Screen.SPORTS },
                onNavigateToMyList = { currentScreen = Screen.MY_LIST },
                onNavigateToProfile = { currentScreen = Screen.PROFILE },
                onNavigateToSearch = { currentScreen = Screen.EXPLORE }
            )
        }

        Screen.MY_LIST -> {
            BackHandler { currentScreen = Screen.HOME }
            MyListScreen(
                onMediaClick = { media ->
                    previousScreen = Screen.MY_LIST
                    selectedMedia = media
                    currentScreen = Screen.DETAIL
                },
                onPlayDirectWithSeek = { url, title, media, seekPosition ->
                    previousScreen = Screen.MY_LIST
                    resumePlayer(
                        url = url,
                        title = title,
                        item = media,
                        seekPosition = seekPosition
                    )
                },
                onNavigateToHome = { currentScreen = Screen.HOME },
                onNavigateToExplore = { currentScreen = Screen.EXPLORE },
                onNavigateToSports = { currentScreen = Screen.SPORTS },
                onNavigateToDownloads = { currentScreen = Screen.DOWNLOADS },
                onNavigateToProfile = { currentScreen = Screen.PROFILE },
                onNavigateToSearch = { currentScreen = Screen.EXPLORE }
            )
        }

        Screen.PROFILE -> {
            BackHandler { currentScreen = Screen.HOME }
            ProfileScreen(
                onNavigateToHome = { currentScreen = Screen.HOME },
                onNavigateToExplore = { currentScreen = Screen.EXPLORE },
                onNavigateToSports = { currentScreen = Screen.SPORTS },
                onNavigateToDownloads = { currentScreen = Screen.DOWNLOADS },
                onNavigateToMyList = { currentScreen = Screen.MY_LIST },
                onNavigateToSettings = { currentScreen = Screen.SETTINGS },
                onNavigateToAdmin = {
                    previousScreen = Screen.PROFILE
                    currentScreen = Screen.ADMIN
                },
                onNavigateToSearch = { currentScreen = Screen.EXPLORE },
                onLogout = {
                    UserRepository.logout(context)
                    currentScreen = Screen.ONBOARDING
                }
            )
        }

        Screen.SETTINGS -> {
            BackHandler { currentScreen = Screen.PROFILE }
            SettingsScreen(
                onBack = { currentScreen = Screen.PROFILE },
                onLogout = {
                    UserRepository.logout(context)
                    currentScreen = Screen.ONBOARDING
                }
            )
        }

        Screen.ADMIN -> {
            BackHandler { currentScreen = previousScreen ?: Screen.HOME }
            AdminPanelScreen(onBack = { currentScreen = previousScreen ?: Screen.HOME })
        }

        Screen.DETAIL -> {
            BackHandler { currentScreen = previousScreen ?: Screen.HOME }
            selectedMedia?.let { media ->
                DetailScreen(
                    media = media,
                    onPlayClick = { url, title, qualityOptions, subtitleOptions, seekPosition, mediaItem, season, episode ->
                        launchPlayer(
                            url = url,
                            title = title,
                            item = mediaItem,
                            seekPosition = seekPosition,
                            // A movie has no season or episode.
                            episodeTitle = if (episode != null) title else "",
                            seasonNumber = season ?: 1,
                            episodeNumber = episode ?: 1
                        )
                    },
                    onBack = { currentScreen = previousScreen ?: Screen.HOME },
                )
            }
        }

                Screen.PLAYER -> {
                    // The player itself is drawn by the overlay below.
                }
            }
        }

        // ── Cast Player floating overlay ────────────────────────────────────
        if (activity.isPlayerActive) {
            val title = selectedMedia?.title ?: directPlayerTitle
            val originalUrl = selectedMedia?.targetUrl?.ifBlank { null }
                ?: activeStreamUrl.takeIf { !com.miritro.app.data.scraper.MiritroEngine.isDirectPlayableMedia(it) && (it.startsWith("http") || it.startsWith("moviebox://")) }
                ?: ""

            androidx.compose.runtime.key(activeStreamUrl, title) {
                CinePlayer(
                    url = activeStreamUrl,
                    title = title,
                    originalUrl = originalUrl,
                    sportMatch = selectedSportMatch,
                    isMatch = selectedSportMatch != null || selectedLiveTvChannel != null,
                    currentChannel = selectedLiveTvChannel,
                    channels = activeLiveTvChannels,
                    onChannelSelect = { ch ->
                        launchLiveTvPlayer(ch, activeLiveTvChannels)
                    },
                    qualityOptions = try {
                        if (selectedLiveTvChannel != null) {
                            val ch = selectedLiveTvChannel!!
                            listOf(com.miritro.app.data.model.QualityOption(if (ch.quality.isBlank()) "" else ch.quality, "Live", activeStreamUrl))
                        } else if (selectedSportMatch != null) {
                            val options = mutableListOf<com.miritro.app.data.model.QualityOption>()
                            val streams: Map<String, String> = selectedSportMatch!!.streamsByLanguage["HINDI"] 
                                ?: selectedSportMatch!!.streamsByLanguage["ENGLISH"] 
                                ?: selectedSportMatch!!.streamsByLanguage.values.firstOrNull() 
                                ?: emptyMap()
                            streams.forEach { (lang, streamUrl) ->
                                options.add(com.miritro.app.data.model.QualityOption(lang, "Live", streamUrl))
                            }
                            options
                        } else {
                            val options = if (selectedMedia?.qualityOptions?.isNotEmpty() == true) {
                                selectedMedia!!.qualityOptions
                            } else {
                                selectedMedia?.let { MiritroEngine.getRealQualitiesForMedia(it) } ?: MiritroEngine.getSampleQualities()
                            }
                            options
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        MiritroEngine.getSampleQualities()
                    },
                    seasons = try {
                        if (selectedMedia?.isSeries == true) {
                            MiritroEngine.getSeasonsForMedia(selectedMedia!!.copy(isSeries = true))
                        } else if (selectedMedia != null && MiritroEngine.inferIsSeries(selectedMedia!!.title)) {
                            MiritroEngine.getSeasonsForMedia(selectedMedia!!.copy(isSeries = true))
                        } else {
                            emptyList()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emptyList()
                    },
                    selectedSeason = activeSeasonNumber,
                    currentEpisode = activeEpisodeNumber,
                    episodeTitle = activeEpisodeTitle,
                    initialPosition = activeSeekPosition,
                    mediaItem = selectedMedia,
                    isPipSupported = activity.isInPipMode,
                    isMinimized = isPlayerMinimized,
                    onMinimizeClick = {
                        isPlayerMinimized = true
                        // navigate back to content without closing stream
                        val targetScreen = when {
                            selectedLiveTvChannel != null -> Screen.HOME
                            selectedSportMatch != null -> Screen.SPORTS
                            selectedMedia != null -> Screen.DETAIL
                            else -> previousScreen ?: Screen.HOME
                        }
                        currentScreen = targetScreen
                    },
                    onRestoreClick = {
                        isPlayerMinimized = false
                        currentScreen = Screen.PLAYER
                    },
                    onPipClick = { activity.enterPipMode() },
                    onBack = {
                        activity.setPlayerActive(false)
                        isPlayerMinimized = false
                        activeStreamUrl = ""
                        activeSeekPosition = 0L
                        val media = selectedMedia
                        val match = selectedSportMatch
                        val channel = selectedLiveTvChannel
                        selectedSportMatch = null
                        selectedLiveTvChannel = null
                        activeLiveTvChannels = emptyList()
                        if (currentScreen == Screen.PLAYER) {
                            val targetScreen = when {
                                channel != null -> Screen.HOME
                                match != null -> Screen.SPORTS
                                media != null -> Screen.DETAIL
                                else -> previousScreen ?: Screen.HOME
                            }
                            currentScreen = targetScreen
                        }
                    }
                )
            }
        }

        // ── Floating Music Mini-Player ──────────────────────────────────────
        if (!activity.isInPipMode && currentScreen != Screen.PLAYER && !activity.isPlayerActive && com.miritro.app.player.MusicPlayerManager.currentSong != null) {
            val mainTabScreens = listOf(Screen.HOME, Screen.EXPLORE, Screen.SPORTS, Screen.DOWNLOADS, Screen.MY_LIST, Screen.PROFILE)
            val isMainTabScreen = currentScreen in mainTabScreens
            
            // Float at different vertical positions depending on whether the main bottom bar is rendered
            val floatPadding = if (isMainTabScreen) 64.dp else 12.dp

            FloatingMusicMiniPlayer(
                modifier = Modifier
                    .align(androidx.compose.ui.Alignment.BottomCenter)
                    .padding(bottom = floatPadding)
            )
        }
        
        // ── Full Music Player Dialog ─────────────────────────────────────────
        FullMusicPlayerDialog()
    }

    // ── AutoUpdate Prompts Overlay ──────────────────────────────────────
    if (showUpdateDialog && availableUpdate != null && currentScreen != Screen.PLAYER) {
        InAppUpdateDialog(
            updateInfo = availableUpdate!!,
            onDismiss = { showUpdateDialog = false },
            onDownload = { onProgress, onComplete ->
                scope.launch {
                    AppUpdateManager.downloadAndInstallUpdate(context, availableUpdate, onProgress, onComplete)
                }
            }
        )
    }
}

/**
 * The app's only activity: hosts [MiriTroApp], the biometric prompt, picture-in-picture and the
 * admin scraper notifications.
 */
class MainActivity : androidx.fragment.app.FragmentActivity() {
    private var pipMode by androidx.compose.runtime.mutableStateOf(false)
    private val playerActiveState = androidx.compose.runtime.mutableStateOf(false)
    private var currentActiveScreen = Screen.SPLASH

    /** Read during composition: while true only the player is drawn. */
    val isInPipMode: Boolean get() = pipMode
    val isPlayerActive: Boolean get() = playerActiveState.value

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        UserRepository.init(this)
        com.miritro.app.player.MusicPlayerManager.initialize(this)
        com.miritro.app.player.MusicDownloadManager.init(this)
        com.miritro.app.player.VideoDownloadManager.init(this)
        if (android.os.Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 1001)
        }
        setContent {
            androidx.compose.material3.MaterialTheme(
                colorScheme = androidx.compose.material3.darkColorScheme(
                    primary = CinemaRed,
                    onPrimary = androidx.compose.ui.graphics.Color.White,
                    background = CinemaBlack,
                    surface = CinemaBlack
                )
            ) {
                MiriTroApp(this)
            }
        }
    }

    override fun onDestroy() {
        com.miritro.app.player.MusicPlayerManager.release()
        super.onDestroy()
    }

    fun setCurrentActiveScreen(screen: Screen) {
        currentActiveScreen = screen
    }

    fun setPlayerActive(active: Boolean) {
        playerActiveState.value = active
    }

    fun enterPipMode() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return
        val params = android.app.PictureInPictureParams.Builder()
            .setAspectRatio(android.util.Rational(16, 9))
            .build()
        try {
            enterPictureInPictureMode(params)
        } catch (e: IllegalStateException) {
            android.util.Log.w("MainActivity", "Picture-in-picture unavailable: ${e.message}")
        }
    }

    // Leaving the app while a video plays keeps it going in picture-in-picture.
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (currentActiveScreen == Screen.PLAYER && playerActiveState.value) enterPipMode()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: android.content.res.Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        pipMode = isInPictureInPictureMode
    }

    fun postAdminScraperNotification(title: String, body: String) {
        val manager = getSystemService(android.app.NotificationManager::class.java) ?: return
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                android.app.NotificationChannel(ADMIN_CHANNEL_ID, "Scraper domain alerts", android.app.NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val intent = android.content.Intent(this, MainActivity::class.java)
            .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pending = android.app.PendingIntent.getActivity(
            this, 0, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )
        val notification = androidx.core.app.NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
            .setSmallIcon(R.drawable.app_logo_mark)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(androidx.core.app.NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        try {
            manager.notify(title.hashCode(), notification)
        } catch (e: SecurityException) {
            android.util.Log.w("MainActivity", "Notification permission denied")
        }
    }

    private companion object {
        const val ADMIN_CHANNEL_ID = "miritro_admin_alerts"
    }
}
