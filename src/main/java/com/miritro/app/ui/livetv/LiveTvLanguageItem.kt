/*
 * Draws one selectable language chip in a lazy row, using a selection state shared with the
 * caller. The chip is selected only when the state equals its language string exactly, case
 * included. A click stores that string, so the other chips reading the state recompose and lose
 * their highlight. Unlike the category chip, this chip always draws a border, and only the
 * border's color changes.
 */
package com.miritro.app.ui.livetv

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.miritro.app.ui.theme.CinemaBorder
import com.miritro.app.ui.theme.MiritroRed

/** Chip for one language in the live TV language row. */
internal class LiveTvLanguageItem(
    private val items: List<String>,
    private val selectedLanguage: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val language: String = this.items.get(index)
        val isSelected: Boolean = selectedLanguage.value == language
        // 14dp is half the 28dp height, which gives fully rounded pill ends; keep the two in step
        // if the height changes.
        val shape: RoundedCornerShape = RoundedCornerShape(14.dp)
        val containerColor: Color = if (isSelected) {
            // At 0.18 alpha the fill is a faint red wash, with full red kept for the border and
            // the text.
            MiritroRed.copy(alpha = 0.18f)
        } else {
            Color.Transparent
        }

        val borderColor: Color = if (isSelected) {
            MiritroRed
        } else {
            CinemaBorder.copy(alpha = 0.6f)
        }

        val border: BorderStroke = BorderStroke(1.dp, borderColor)
        val modifier: Modifier = Modifier.height(28.dp)

        // Rebuilt only when the language string changes; selecting the current language again
        // writes the same value, so nothing toggles off.
        val onClick: () -> Unit = remember(language) {
            { selectedLanguage.value = language }
        }

        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            color = containerColor,
            border = border,
        ) {
            Box(
                modifier = Modifier.padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = language,
                    color = if (isSelected) MiritroRed else Color.White.copy(alpha = 0.8f),
                )
            }
        }
    }
}
