/*
 * Builds a help screen from Compose Material 3 parts: a scaffold whose top bar holds a back
 * button, plus a card that expands to show help text. HelpCard owns the open or closed flag and
 * hands it to HelpCardBody, which draws the header row and animates the body text. The screen's
 * title, body and back icon come from lambdas held by HelpScreenComposablesKt.instance. The only
 * outside input is onBackClick, which the top bar passes down to the back button untouched.
 */
package app.ui.help

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.theme.MiritroPalette
import androidx.compose.foundation.shape.RoundedCornerShape

/**
 * The expanded flag is kept with remember, so each card starts collapsed and opens on its own. It
 * resets to collapsed if the card leaves composition.
 */
@Composable
fun HelpCard(
    icon: ImageVector,
    title: String,
    content: String,
) {
    // Tapping the card toggles the visibility of its content.
    var expanded by remember { mutableStateOf(false) }
    Card(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .clickable { expanded = !expanded },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MiritroPalette.themeSurface),
    ) {
        // Card gives its content lambda a ColumnScope receiver, which is what lets this
        // ColumnScope extension be called here.
        HelpCardBody(icon, title, expanded, content)
    }
}

@Composable
private fun ColumnScope.HelpCardBody(
    icon: ImageVector,
    title: String,
    expanded: Boolean,
    content: String,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        // The title has weight(1f), so it fills the leftover width and keeps the toggle icon at
        // the right edge. A long title wraps instead of pushing the icon out.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both icons have a null contentDescription, so accessibility services read only the
            // title text.
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MiritroPalette.backgroundColor,
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = MiritroPalette.contentColorValue,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // When expanded is true this shows collapseIcon, and when it is false it shows
            // expandIcon.
            Icon(
                if (expanded) IconCatalog.collapseIcon else IconCatalog.expandIcon,
                contentDescription = null,
                tint = MiritroPalette.progressColorValue,
            )
        }
        // While collapsed, the text is left out of the layout, so the card shrinks to just its
        // header row.
        AnimatedVisibility(visible = expanded) {
            Text(
                text = content,
                modifier = Modifier.padding(top = 12.dp),
                color = MiritroPalette.progressColorValue,
                fontSize = 13.sp,
                lineHeight = 20.sp,
            )
        }
    }
}

@Composable
fun HelpScreen(onBackClick: () -> Unit) {
    // Only the top bar receives onBackClick. The body lambda gets the scaffold's padding values
    // and no callback.
    Scaffold(
        topBar = { HelpScreenScaffold(onBackClick) },
        containerColor = MiritroPalette.themeBackground,
        content = HelpScreenComposablesKt.instance.contentLambda,
    )
}

@Composable
private fun HelpScreenScaffold(onBackClick: () -> Unit) {
    TopAppBar(
        title = HelpScreenComposablesKt.instance.titleLambda,
        navigationIcon = { HelpScreenBackButton(onBackClick) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MiritroPalette.themeBackground),
    )
}

@Composable
private fun HelpScreenBackButton(onBackClick: () -> Unit) {
    // A tap calls onBackClick directly, and the drawn icon comes from the shared iconLambda.
    IconButton(onClick = onBackClick) {
        HelpScreenComposablesKt.instance.iconLambda()
    }
}
