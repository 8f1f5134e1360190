/*
 * Renders an avatar chooser with a row of pack chips, a five-column grid of the chosen pack's
 * avatars, and a credits link that opens a dialog of license text. The picker keeps the browsed
 * pack id and the dialog flag as local state. The highlighted avatar comes only from the caller's
 * initialKey, and taps are reported through onSelect, so the caller must pass the new key back in
 * for the highlight to move. AvatarLicensesDialog loads its text from a raw resource and is shown
 * only while the picker's showCredits flag is true.
 */
package app.ui.profiles

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import app.R
import app.ui.theme.AccentColor
import app.ui.theme.ContentColor
import app.ui.theme.SecondaryColor
import app.ui.theme.TertiaryColor
import app.ui.theme.ThemeBackground
import java.util.Locale

@Composable
fun AvatarPicker(
    initialKey: String?,
    kidsMode: Boolean,
    onSelect: (String?) -> Unit,
) {
    // Packs are rebuilt only when kidsMode changes; the code below assumes the list is non-empty,
    // because packs.first() throws on an empty list.
    val packs = remember(kidsMode) { AvatarCatalog2.sortedPacks(kidsMode) }
    // Held with no remember key, so this is set only on first composition; later changes to
    // initialKey or kidsMode do not reset it, except through the LaunchedEffect below.
    val selectedKey = remember { mutableStateOf(AvatarCatalog2.findPackOrDefault(initialKey, kidsMode).id) }
    val showCredits = remember { mutableStateOf(false) }
    // If the stored id is not in the current list, for example after kidsMode rebuilt packs, the
    // first pack is shown instead.
    val selectedPack = packs.firstOrNull { it.id == selectedKey.value } ?: packs.first()

    // In kids mode, switch to the first kids-friendly pack unless the current avatar belongs to a known pack
    LaunchedEffect(kidsMode) {
        val currentPack = packs.firstOrNull { it.id == selectedKey.value }
        // Runs on first composition and again on each kidsMode change, reading the packs list
        // captured by that composition; if no pack is kidsFriendly, the selection is left
        // unchanged.
        if (kidsMode && (currentPack == null || !currentPack.kidsFriendly) && AvatarCatalog2.findPackByAvatarKey(initialKey) == null) {
            packs.firstOrNull { it.kidsFriendly }?.let { pack -> selectedKey.value = pack.id }
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Avatar",
            modifier = Modifier.weight(1f),
            color = SecondaryColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
        // Only toggles the flag that is checked at the end of the picker; the dialog clears it
        // through onDismiss.
        Text(
            text = "Créditos",
            color = TertiaryColor,
            fontSize = 11.5.sp,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable { showCredits.value = true }
                .padding(horizontal = 6.dp, vertical = 4.dp),
        )
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Tapping a chip changes only which pack's avatars are listed; it does not call onSelect.
        packs.forEach { pack ->
            val isSelected = pack.id == selectedPack.id
            val shape = RoundedCornerShape(50)
            Text(
                text = pack.label,
                color = if (isSelected) ContentColor else SecondaryColor,
                fontSize = 12.5.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                modifier = Modifier
                    .clip(shape)
                    .background(if (isSelected) AccentColor.copy(alpha = 0.16f) else Color.White.copy(alpha = 0.06f))
                    .border(1.dp, if (isSelected) AccentColor else Color.Transparent, shape)
                    .clickable { selectedKey.value = pack.id }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
            )
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Splits the avatars into rows of five; 12 avatars give rows of 5, 5 and 2.
        selectedPack.avatars.chunked(5).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                row.forEach { avatar ->
                    val isSelected = initialKey?.lowercase(Locale.ROOT) == avatar.key
                    val shape = RoundedCornerShape(14.dp)
                    // The border is drawn first on the 14.dp shape, then a 4.dp inset and a
                    // tighter 10.dp clip leave a gap between ring and image; unselected tiles use
                    // a 12.dp clip with a transparent border.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .border(2.5.dp, if (isSelected) AccentColor else Color.Transparent, shape)
                            .padding(if (isSelected) 4.dp else 0.dp)
                            .clip(RoundedCornerShape(if (isSelected) 10.dp else 12.dp))
                            .clickable { onSelect(if (isSelected) null else avatar.key) },
                    ) {
                        Image(
                            painter = painterResource(avatar.res),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                // Keep the last row aligned with full rows
                repeat(5 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
    if (showCredits.value) {
        AvatarLicensesDialog(onDismiss = { showCredits.value = false })
    }
}

@Composable
fun AvatarLicensesDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Read once per context; use closes the reader, and runCatching turns any failure, such as a
    // missing or unreadable resource, into an empty string, so the dialog then shows only its
    // title and close button.
    val licenses = remember(context) {
        runCatching {
            context.resources.openRawResource(R.raw.avatar_licenses)
                .bufferedReader()
                .use { it.readText() }
        }.getOrDefault("")
    }

    // Back presses and taps outside the dialog call onDismiss, the same as the close text.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(ThemeBackground)
                .padding(18.dp),
        ) {
            Text(
                text = "Créditos dos avatares",
                color = ContentColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            // The height cap is applied before verticalScroll, so long license text scrolls inside
            // at most 460.dp instead of growing the dialog.
            Text(
                text = licenses,
                color = SecondaryColor,
                fontSize = 12.sp,
                lineHeight = 17.sp,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
            )
            // Padding is applied before and after clip and clickable, so only the inner padded
            // area is rounded and responds to taps.
            Text(
                text = "Fechar",
                color = AccentColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
            )
        }
    }
}
