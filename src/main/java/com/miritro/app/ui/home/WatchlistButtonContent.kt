/*
 * Lays out the inside of a watchlist toggle button, reading one shared Boolean state to choose the
 * icon, its colour and the label text.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textPrimary

/**
 * Takes the MutableState rather than a plain Boolean and only reads .value, so the content
 * recomposes whenever the caller writes a new value.
 */
@Composable
internal fun RowScope.WatchlistButtonContent(isInWatchlist: MutableState<Boolean>) {
    // When true this shows a check tinted miritroRed, otherwise a plus in textPrimary, and the
    // Text below uses the same colour rule so both always match.
    Icon(
        imageVector = if (isInWatchlist.value) Icons.Default.Check else Icons.Default.Add,
        contentDescription = null, modifier = Modifier.size(18.dp),
        tint = if (isInWatchlist.value) miritroRed else textPrimary
    )
    androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(6.dp))
    Text(
        if (isInWatchlist.value) "In Watchlist" else "Add to Watchlist",
        color = if (isInWatchlist.value) miritroRed else textPrimary,
        fontSize = 14.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
    )
}
