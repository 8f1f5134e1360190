/*
 * Draws a dimmed full-screen backdrop with a centred card holding the creator popup content.
 * Tapping the backdrop hides the popup by clearing showCreatorPopup, which the caller owns and
 * reads. The same three state holders go unchanged into CreatorPopupCardContent, so the caller,
 * the overlay and the card content all share one visibility flag, one config and one progress
 * value. The AnimatedVisibilityScope receiver means this can only be called inside an
 * AnimatedVisibility content block, though nothing here uses the scope.
 */
package com.miritro.app.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.theme.AccentGold
import com.miritro.app.ui.theme.MiritroRed

@Composable
internal fun AnimatedVisibilityScope.CreatorPopupOverlay(
    showCreatorPopup: MutableState<Boolean>,
    welcomeConfig: State<UserRepository.WelcomePopupConfig>,
    popupProgress: MutableFloatState
) {
    // Passing indication = null gives the backdrop tap no ripple, so dismissing shows no press
    // feedback, and remembering the interaction source keeps it the same across recompositions.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { showCreatorPopup.value = false },
        contentAlignment = Alignment.Center
    ) {
        // The card fills 88 percent of the width, and its border gradient runs from MiritroRed
        // through purple to AccentGold.
        Card(
            // Swallows taps so they don't reach the dismissing backdrop
            modifier = Modifier
                .fillMaxWidth(0.88f)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {},
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF14121C)),
            border = BorderStroke(
                1.2.dp,
                Brush.horizontalGradient(listOf(MiritroRed, Color(0xFF9C27B0), AccentGold))
            )
        ) {
            // The card content receives the mutable holders themselves, not their values, so it
            // can write to the visibility flag and the progress state.
            CreatorPopupCardContent(welcomeConfig, showCreatorPopup, popupProgress)
        }
    }
}
