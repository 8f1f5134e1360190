/*
 * Builds the help screen from composable lambdas held in vals: a title, a navigation icon and a
 * scrollable body that takes padding from its caller. The body stacks a centered header, four
 * HelpItem topic rows and a card whose content and button label are further lambdas passed to Card
 * and Button. The caller's padding is applied before verticalScroll, so it stays fixed around the
 * viewport. The 16dp padding after verticalScroll sits inside the scrolled content and moves with
 * it. All text comes from string resources and all colors from AppPalette calls.
 */
package app.ui.help

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.IconCatalog
import app.resources.ResourceIds
import app.theme.AppPalette

/**
 * Uses the same primary color as the navigation icon below, so the two match when shown together.
 */
internal val helpTopBarTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(ResourceIds.helpTitle),
        color = AppPalette.primaryColor()
    )
}

/**
 * This icon has no visible label, so the description string is what accessibility services
 * announce for it.
 */
internal val helpNavigationIcon: @Composable () -> Unit = {
    Icon(
        imageVector = IconCatalog.navigationIcon,
        contentDescription = stringResource(ResourceIds.navigationIconDescription),
        tint = AppPalette.primaryColor()
    )
}

/**
 * Needs a RowScope receiver because Button lays out its content in a Row. The icon's description
 * is null because the label text beside it already names the button, and the 8dp spacer keeps the
 * two apart.
 */
private val helpCardButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = IconCatalog.helpCardButtonIcon,
        contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = stringResource(ResourceIds.helpCardButton))
}

/**
 * Needs a ColumnScope receiver to match Card's content slot. The inner Column adds 20dp padding
 * and centers each child horizontally.
 */
private val helpAboutCard: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(ResourceIds.helpCardTitle),
            color = AppPalette.primaryColor(),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Secondary color and 13sp set the body apart from the 16sp semibold title above.
        Text(
            text = stringResource(ResourceIds.helpCardBody),
            color = AppPalette.textSecondaryColor(),
            fontSize = 13.sp
        )
        Spacer(modifier = Modifier.height(12.dp))
        // fillMaxWidth stretches the button across the card's padded column, so its width follows
        // the card rather than its label.
        Button(
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AppPalette.accentColor()
            ),
            content = helpCardButtonContent
        )
    }
}

// Scrollable body of the help screen, laid out inside the given padding.
internal val helpScreenContent: @Composable (PaddingValues) -> Unit = { padding ->
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        // fillMaxWidth gives CenterHorizontally the full width to center across, and the 24dp
        // vertical padding separates the header from the topics.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Decorative icon with a null description, since the title below carries the meaning.
            Icon(
                imageVector = IconCatalog.helpHeaderIcon,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = AppPalette.accentColor()
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Unlike the subtitle, this has no textAlign, so wrapped lines align to the start
            // inside the centered text box; lineHeight spaces those lines.
            Text(
                text = stringResource(ResourceIds.helpHeaderTitle),
                color = AppPalette.primaryColor(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 26.sp
            )
            Text(
                text = stringResource(ResourceIds.helpHeaderSubtitle),
                color = AppPalette.textSecondaryColor(),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
        // Arguments are positional, so each call must keep the order HelpItem declares, and topics
        // appear in call order.
        HelpItem(
            IconCatalog.firstTopicIcon,
            stringResource(ResourceIds.firstTopicTitle),
            stringResource(ResourceIds.firstTopicDescription)
        )
        HelpItem(
            IconCatalog.secondTopicIcon,
            stringResource(ResourceIds.secondTopicTitle),
            stringResource(ResourceIds.secondTopicDescription)
        )
        HelpItem(
            IconCatalog.thirdTopicIcon,
            stringResource(ResourceIds.thirdTopicTitle),
            stringResource(ResourceIds.thirdTopicDescription)
        )
        HelpItem(
            IconCatalog.fourthTopicIcon,
            stringResource(ResourceIds.fourthTopicTitle),
            stringResource(ResourceIds.fourthTopicDescription)
        )
        Spacer(modifier = Modifier.height(24.dp))
        // Draws helpAboutCard on the elevated surface color with 16dp corners, rounder than the
        // 12dp button inside.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = AppPalette.elevatedSurfaceColor()
            ),
            content = helpAboutCard
        )
        // The chain sets the 40dp height first and the navigation-bar inset padding after it, so
        // reordering changes how the two combine.
        Spacer(modifier = Modifier.height(40.dp).navigationBarsPadding())
    }
}
