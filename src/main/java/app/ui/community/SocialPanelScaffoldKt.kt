/*
 * Provides the common layout pieces for the social screens: page headers, grouped cards of rows,
 * section captions, avatars, and loading, empty and error states. A grouped card draws one
 * bordered rounded surface and lets the caller draw each row, so the loading skeleton feeds
 * placeholder indices through that same card and matches the loaded layout. Whether an empty or
 * error screen appears depends only on the action label and action, and both paths hand off to the
 * shared app components. Skeleton blocks always use the on-card style, because here they sit
 * inside card surfaces.
 */
package app.ui.community

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import components.AppEmptyState
import components.AppErrorState
import app.ui.components.CardStyle
import components.SkeletonBlock
import app.ui.components.StatusTone
import components.isRetryText
import components.skeletonScope
import theme.AvatarPalette
import theme.CardBorder
import theme.CardSurface
import theme.TextPrimary
import theme.TextSecondary

/**
 * Shared by every grouped card, so they all get the same 14 dp corners.
 */
private val cornerShape = RoundedCornerShape(14.dp)

/**
 * Draws items as rows inside one bordered card, and the caller decides how each row looks.
 * Dividers start 64 dp from the card's left edge unless spacing says otherwise. An empty list
 * still draws the card frame, with no rows in it.
 */
@Composable
fun <T> SocialGroupedCard(
    items: List<T>,
    modifier: Modifier = Modifier,
    spacing: Dp = 64.dp,
    row: @Composable (T) -> Unit
) {
    Surface(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = cornerShape,
        color = CardSurface,
        border = BorderStroke(1.dp, CardBorder)
    ) {
        Column {
            items.forEachIndexed { index, item ->
                // Dividers go between rows, indented by the spacing.
                if (index > 0) {
                    // For three items this draws two dividers, one before the second row and one
                    // before the third.
                    HorizontalDivider(
                        modifier = Modifier.padding(start = spacing),
                        thickness = 1.dp,
                        color = CardBorder
                    )
                }
                row(item)
            }
        }
    }
}

// ---------- EMPTY / ERROR ----------

@Composable
fun SocialPageEmptyState(
    icon: ImageVector,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    action: (() -> Unit)? = null,
    status: StatusTone? = StatusTone.Invite,
    secondaryIcon: ImageVector? = null
) {
    // Retry actions are shown as errors; everything else is an empty state.
    if (actionLabel != null && action != null && isRetryText(actionLabel)) {
        // Reached only when both a label and an action are given and isRetryText accepts the
        // label. This form ignores icon, status and secondaryIcon.
        AppErrorState(
            title = title,
            message = message,
            actionLabel = actionLabel,
            onAction = action,
            modifier = modifier
        )
    } else {
        // Reached when the label or the action is missing, or the label is not retry text. A label
        // without an action, or an action without a label, is still passed on as it is.
        AppEmptyState(
            icon = icon,
            title = title,
            message = message,
            modifier = modifier,
            primaryActionLabel = actionLabel,
            onPrimaryAction = action,
            status = status,
            secondaryIcon = secondaryIcon
        )
    }
}

// ---------- PAGE HEADER ----------

@Composable
fun SocialPageHeader(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    actions: (@Composable () -> Unit)? = null
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 4.dp, top = 8.dp, end = 8.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back"
            )
        }
        // Weight 1f gives the text column all the width the back button and actions leave free.
        // Long titles then end in an ellipsis instead of pushing the actions off the row.
        Column(modifier = Modifier.weight(1f).padding(start = 2.dp)) {
            Text(
                text = title,
                color = TextPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 28.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = subtitle,
                color = TextSecondary,
                fontSize = 13.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // When actions is null, nothing is added after the text.
        actions?.invoke()
    }
}

// ---------- LOADING ----------

@Composable
fun SocialPeopleSkeleton(
    count: Int = 6,
    modifier: Modifier = Modifier
) {
    skeletonScope {
        // The indices 0 until count are only placeholders that the row ignores, so count sets how
        // many identical rows appear. A count of zero gives an empty card, and a negative count
        // makes List throw.
        SocialGroupedCard(
            items = List(count) { it },
            modifier = modifier,
            row = { _ ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SocialSkeletonBlock(Modifier.size(36.dp), CircleShape)
                    // Weight fills the width left after the circle and its 12 dp gap, so the bar
                    // grows with the card.
                    SocialSkeletonBlock(Modifier.padding(start = 12.dp).weight(1f).height(14.dp))
                }
            }
        )
    }
}

// ---------- PERSON AVATAR ----------

@Composable
fun SocialPersonAvatar(
    imageUrl: String?,
    name: String?,
    size: Dp,
    modifier: Modifier = Modifier
) {
    // The background color is picked from the name so the same person always gets the same one.
    val colors = AvatarPalette.colors
    // Trims the name and drops everything from the first "@", so " bo@mail " and "bo" share a
    // seed. A null name gives an empty seed.
    val seed = (name ?: "").trim().substringBefore("@")
    // floorMod keeps the index in range even for a negative hash code: hash -7 with 5 colors gives
    // 3, where % would give -2. An empty palette would make floorMod throw.
    val color = colors[Math.floorMod(seed.hashCode(), colors.size)]
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(color),
        contentAlignment = Alignment.Center
    ) {
        // An empty seed falls back to "C". The font scales with the avatar: a 40 dp avatar gets
        // 0.38 × 40 = 15.2 sp.
        Text(
            text = seed.firstOrNull()?.uppercase() ?: "C",
            color = TextPrimary,
            fontSize = (0.38f * size.value).sp,
            fontWeight = FontWeight.Bold
        )
        // The photo, when there is one, covers the initial.
        if (!imageUrl.isNullOrBlank()) {
            // Drawn after the Text in the Box, so it sits on top. If the image draws nothing, the
            // initial underneath stays visible.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
    }
}

// ---------- SECTION CAPTION ----------

@Composable
fun SocialSectionCaption(
    text: String,
    modifier: Modifier = Modifier,
    caption: String? = null
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f keeps the optional caption pinned to the end, and an overlong label is cut
        // with an ellipsis.
        Text(
            text = text.uppercase(),
            modifier = Modifier.weight(1f),
            color = TextSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        if (caption != null) {
            Text(
                text = caption,
                color = TextSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Defaults to a pill shape, because RoundedCornerShape(50) rounds each corner by half of the
 * block's shorter side. It always passes CardStyle.OnCard to the shared SkeletonBlock.
 */
@Composable
fun SocialSkeletonBlock(
    modifier: Modifier,
    shape: Shape = RoundedCornerShape(50)
) {
    SkeletonBlock(modifier, shape, CardStyle.OnCard)
}
