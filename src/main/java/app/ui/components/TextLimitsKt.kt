/*
 * Character-limit helpers for text inputs. They cover a counter hint that appears as the length
 * nears a maximum, trimming that keeps surrogate pairs whole, and clamping of a TextFieldValue to
 * a limit. Both ellipsize and truncateTextFieldValue build on takeSafePrefix.
 */
package app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppPalette

@Composable
fun TextLimitHint(
    current: Int,
    max: Int,
    modifier: Modifier = Modifier,
    hint: String = summaryLimitMessage(max),
    fontSize: TextUnit = 12.sp,
    threshold: Float = 0.8f,
) {
    // Nothing is composed below the threshold. With max 100 and threshold 0.8, the hint hides
    // under 80, shows only the counter from 80 to 99, and adds the hint text from 100 up.
    if (current < (max * threshold).toInt()) {
        return
    }
    val overLimit = current >= max

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (overLimit) hint else "",
            color = if (overLimit) AppPalette.dividerColor else AppPalette.dividerColor,
            fontSize = fontSize,
            lineHeight = (fontSize.value + 4).sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            modifier = Modifier.weight(1f),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "$current/$max",
            color = if (overLimit) AppPalette.dividerColor else AppPalette.progressColor,
            fontSize = fontSize,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
        )
    }
}

/**
 * The ellipsis counts toward maxLength, and trailing spaces before it are dropped. For example,
 * "abcdef".ellipsize(4) takes "abc" and returns "abc…".
 */
fun String.ellipsize(maxLength: Int): String {
    if (length <= maxLength) return this
    return takeSafePrefix(maxLength - 1).trimEnd() + "…"
}

fun String.takeSafePrefix(maxLength: Int): String {
    if (length <= maxLength) return this
    var end = maxLength.coerceAtLeast(0)
    // Avoid splitting a surrogate pair
    if (end > 0 && this[end - 1].isHighSurrogate()) {
        end -= 1
    }
    return substring(0, end)
}

fun TextFieldValue.truncateTextFieldValue(maxLength: Int): TextFieldValue {
    if (text.length <= maxLength) return this
    val clipped = text.takeSafePrefix(maxLength)
    // Selection ends are clamped into the shorter text, and composition is cleared so no IME
    // composing range points past the end.
    return copy(
        text = clipped,
        selection = TextRange(
            start = selection.start.coerceAtMost(clipped.length),
            end = selection.end.coerceAtMost(clipped.length),
        ),
        composition = null,
    )
}

fun summaryLimitMessage(max: Int): String = "Limite de $max caracteres. Resuma o texto."

fun nameLimitMessage(max: Int): String = "Limite de $max caracteres. Use um nome mais curto."

/**
 * Turns each run of whitespace, newlines included, into one space and trims the ends, so "  a \n b
 * " becomes "a b".
 */
fun String.collapseWhitespace(): String =
    Regex("\\s+").replace(this, " ").trim()
