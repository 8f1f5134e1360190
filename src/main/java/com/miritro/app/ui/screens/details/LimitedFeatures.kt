/*
 * Shows a details-screen section with a trailer picture-in-picture row and a save-cover row, both
 * drawn by the shared FeatureRow helper. LimitedFeatureActions decides which rows appear and
 * whether the cover row accepts taps. A trailer tap is passed out through onOpenTrailerPip. A
 * cover tap launches a coroutine that saves the poster through ImageSaver and reports the outcome
 * in a Toast. A remembered saving flag, shared by the click handler and that coroutine, dims the
 * cover row and changes its title until the save finishes.
 */
package com.miritro.app.ui.screens.details

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import kotlinx.coroutines.launch
import app.theme.MiritroPalette
import app.util.ImageSaver

/**
 * Draws one card row; highlighted controls both its look and whether it accepts taps.
 */
@Composable
private fun FeatureRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    highlighted: Boolean = true,
    onClick: () -> Unit
) {
    // The title text reuses iconTint, so a dimmed row greys out both the icon and the title.
    val iconTint = if (highlighted) MiritroPalette.contentColorValue() else MiritroPalette.progressColorValue()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White.copy(alpha = if (highlighted) 0.06f else 0.03f))
            .then(if (highlighted) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.08f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = iconTint
            )
        }
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .weight(1f)
        ) {
            Text(
                text = title,
                color = iconTint,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
            Text(
                text = subtitle,
                color = MiritroPalette.progressColorValue(),
                fontSize = 11.sp,
                lineHeight = 14.sp,
                maxLines = 2
            )
        }
        Icon(
            imageVector = IconCatalog.rowTrailingIcon(),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MiritroPalette.progressColorValue()
        )
    }
}

@Composable
fun LimitedFeatureActions(
    posterUrl: String?,
    trailerUrl: String?,
    onOpenTrailerPip: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // True from a cover tap until ImageSaver returns. While it is set, the cover row is dimmed and
    // takes no taps, so a second save cannot start alongside the first.
    var saving by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
    ) {
        Text(
            text = "Recursos disponíveis neste conteúdo",
            color = MiritroPalette.progressColorValue(),
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Only a null trailerUrl hides the row; an empty or blank string still shows it.
        if (trailerUrl != null) {
            FeatureRow(
                icon = IconCatalog.trailerPipIcon(),
                title = "Assistir trailer em janela flutuante",
                subtitle = "Toca aqui no app e continua tocando ao sair (picture-in-picture)",
                onClick = { onOpenTrailerPip(trailerUrl) }
            )
        }

        FeatureRow(
            icon = IconCatalog.saveCoverIcon(),
            title = if (saving) "Salvando capa…" else "Salvar a imagem da capa (pôster)",
            subtitle = "Salva só a ARTE/imagem do título na sua galeria (Pictures). Não é o vídeo.",
            highlighted = !posterUrl.isNullOrBlank() && !saving,
            onClick = {
                if (posterUrl == null) return@FeatureRow
                saving = true
                scope.launch {
                    val result = ImageSaver.saveImageToGallery(context, posterUrl, "capa")
                    // Clears the flag for both success and failure, which makes the row tappable
                    // again before the Toast appears.
                    saving = false
                    // The save counts as successful when the result carries no exception.
                    val message = if (result.exceptionOrNull() == null) {
                        "Capa salva na galeria ✓"
                    } else {
                        "Não foi possível salvar a capa"
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
        )
        Spacer(modifier = Modifier.height(10.dp))

        Text(
            text = "O trailer abre em janela flutuante e segue tocando ao sair do app; a capa (imagem/pôster) é salva direto na sua galeria. O app não pede permissão de pastas nem acesso ao armazenamento.",
            color = MiritroPalette.progressColorValue(),
            fontSize = 11.sp,
            lineHeight = 16.sp
        )
    }
}
