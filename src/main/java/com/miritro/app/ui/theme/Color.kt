/*
 * The app's colours. Each lowercase alias holds the same value as its capitalised name, except
 * textTertiary, which has its own value.
 */
package com.miritro.app.ui.theme

import androidx.compose.ui.graphics.Color

// The app's palette. The lowercase names are the spellings some files import.

val MiritroRed = Color(0xFFE50914)
@get:JvmName("miritroRedLowercase")
val miritroRed = MiritroRed
/**
 * CinemaRed is a second name for the same red.
 */
val CinemaRed = MiritroRed

val CinemaBlack = Color(0xFF06070A)
@get:JvmName("cinemaBlackLowercase")
val cinemaBlack = CinemaBlack
val CinemaSurface = Color(0xFF13131A)
@get:JvmName("cinemaSurfaceLowercase")
val cinemaSurface = CinemaSurface
val CinemaSurfaceElevated = Color(0xFF1C1C26)
val CinemaCard = Color(0xFF181822)
val CinemaBorder = Color(0xFF262634)

val TextPrimary = Color(0xFFF8F8FA)
@get:JvmName("textPrimaryLowercase")
val textPrimary = TextPrimary
val TextSecondary = Color(0xFF9E9EA8)
@get:JvmName("textSecondaryLowercase")
val textSecondary = TextSecondary
val TextMuted = Color(0xFF6B6B78)
@get:JvmName("textMutedLowercase")
val textMuted = TextMuted
/**
 * textTertiary has no capitalised twin, so it needs no renamed getter.
 */
val textTertiary = Color(0xFF7A7A88)

val AccentGold = Color(0xFFFFD700)
@get:JvmName("accentGoldLowercase")
val accentGold = AccentGold
