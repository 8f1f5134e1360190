/*
 * Shows a "who is watching" picker: a grid of profile tiles, an optional back arrow, an optional
 * manage-profiles button and a line for error text. Tapping a tile either opens a PIN pad for that
 * profile (when hasPin is set) or calls verifyPin at once with an empty PIN inside a coroutine.
 * Three pieces of remembered state connect these paths: the profile whose PIN pad is open, the
 * tile whose check is in flight, and the last error message. onShown runs once when the screen
 * enters composition.
 */
package app.ui.profiles

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.models.ViewerProfileDto
import app.theme.MiritroPalette
import app.icons.IconCatalog
import kotlinx.coroutines.launch

/**
 * Renders the picker for the given profiles and marks the tile whose id equals selectedProfileId.
 * verifyPin is suspending and returns either null or a message. On the tile path, that result is
 * written straight into the error text.
 */
@Composable
private fun ProfilePickerScreen(
    profiles: List<ViewerProfileDto>,
    selectedProfileId: Long?,
    showBack: Boolean,
    showManage: Boolean,
    onBack: () -> Unit,
    onManageProfiles: () -> Unit,
    verifyPin: suspend (ViewerProfileDto, String) -> String?,
    onShown: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // When non-null, the PinPadDialog below is shown for this profile. It is reset by dismissing
    // the dialog or by a null verifyPin result.
    var pinTarget by remember { mutableStateOf<ViewerProfileDto?>(null) }
    // Holds a single id, so at most one tile is drawn in its loading state at a time.
    var loadingProfileId by remember { mutableStateOf<Long?>(null) }
    // Set only from the no-PIN tile path. A null value hides the red text under the grid.
    var error by remember { mutableStateOf<String?>(null) }

    if (showBack) {
        // The handler is registered only when showBack is true, so otherwise system back keeps its
        // default behaviour.
        BackHandler(onBack = onBack)
    }

    // The Unit key makes this run once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        onShown()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MiritroPalette.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The fixed 56dp box keeps the title at the same height whether or not the back icon is
        // drawn.
        Box(modifier = Modifier.fillMaxWidth().height(56.dp)) {
            if (showBack) {
                Icon(
                    IconCatalog.ArrowBack,
                    contentDescription = "Voltar",
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .size(40.dp)
                        .clip(CircleShape)
                        .clickable(onClick = onBack)
                        .padding(9.dp),
                    tint = MiritroPalette.TextPrimary,
                )
            }
        }
        Spacer(Modifier.height(24.dp))
        Text(
            "Quem está assistindo?",
            color = MiritroPalette.TextPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(32.dp))

        // Four or fewer profiles (including none) use 2 columns, so 4 profiles form a 2x2 block.
        // Five or more use 3 columns, so 6 profiles form a 3x2 block. The weight with fill = false
        // lets the grid shrink to its content but never take more than the remaining height, which
        // leaves room for the error text and the manage button.
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (profiles.size <= 4) 2 else 3),
            modifier = Modifier.widthIn(max = 420.dp).weight(1f, fill = false),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // Keying by id ties each tile to its profile across list changes, so ids must be
            // unique within the list.
            items(profiles, key = { it.id }) { profile ->
                ProfileTile(
                    profile,
                    profile.id == selectedProfileId,
                    loadingProfileId == profile.id,
                ) {
                    // Clearing the error first stops a message from an earlier tap showing next to
                    // a new attempt.
                    error = null
                    if (profile.hasPin) {
                        pinTarget = profile
                    } else {
                        // The remembered scope is tied to this composable's lifetime.
                        scope.launch {
                            loadingProfileId = profile.id
                            // Profiles without a PIN are checked with an empty string. A null
                            // result sets error to null, which removes the message.
                            error = verifyPin(profile, "")
                            loadingProfileId = null
                        }
                    }
                }
            }
        }

        // The message sits between the grid and the manage button.
        error?.let { message ->
            Text(
                message,
                modifier = Modifier.padding(top = 8.dp),
                color = MiritroPalette.Error,
                fontSize = 13.sp,
            )
        }

        Spacer(Modifier.height(16.dp))
        if (showManage) {
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, Color.White.copy(alpha = 0.16f), RoundedCornerShape(12.dp))
                    .clickable(onClick = onManageProfiles)
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    IconCatalog.ManageProfiles,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MiritroPalette.TextPrimary,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    "Gerenciar perfis",
                    color = MiritroPalette.TextPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        Spacer(Modifier.height(24.dp))
    }

    // The dialog is placed outside the Column. Its trailing suspend lambda hands the verifyPin
    // result back to PinPadDialog.
    pinTarget?.let { target ->
        PinPadDialog(
            "PIN de ${target.name}",
            { pinTarget = null },
        ) { pin ->
            val result = verifyPin(target, pin)
            // A null result means the PIN was accepted, so the dialog closes.
            if (result == null) pinTarget = null
            // A non-null message leaves pinTarget set, so the dialog stays open with that result.
            result
        }
    }
}
