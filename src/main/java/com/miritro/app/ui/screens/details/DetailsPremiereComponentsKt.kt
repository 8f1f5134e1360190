/*
 * Builds two pieces of a premiere details screen: a horizontally scrolling cast strip and a
 * see-through top bar with back, trailer and report actions. CastSection drops repeated cast ids,
 * then draws each member as a round photo laid over a placeholder icon, with a name and an
 * optional character line below. PremiereDetailHeader keeps one local flag, trailerVisible, which
 * a timed LaunchedEffect keyed on contentKey and hasTrailer turns on for a few seconds. While the
 * flag is on, the trailer button widens into a labelled pill. Every click goes back to the caller
 * through the lambdas passed in.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miritro.app.models.CastMember
import app.icons.IconCatalog
import app.theme.MiritroPalette
import kotlinx.coroutines.delay

@Composable
fun CastSection(members: List<CastMember>) {
    // An empty list draws nothing at all, so neither the divider nor the title appears when there
    // is no cast.
    if (members.isEmpty()) return
    // LazyRow keys items by id, and duplicate keys make it throw, so only the first member with
    // each id is kept; for example ids 1, 2, 1 become 1, 2. The result is only recomputed when the
    // members list changes.
    val uniqueMembers = remember(members) { members.distinctBy { it.id } }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 26.dp, bottom = 8.dp)
            .drawBehind {
                // Because drawBehind sits between the two paddings, the divider lies 26dp below
                // the outer top, with the 18dp inner padding keeping the title clear of it.
                drawLine(
                    color = MiritroPalette.overlayAlpha25Value,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx()
                )
            }
            .padding(top = 18.dp)
    ) {
        Text("Elenco", modifier = Modifier.padding(horizontal = 20.dp), color = MiritroPalette.contentColorValue, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Text("Os rostos dessa história", modifier = Modifier.padding(start = 20.dp, top = 4.dp), color = MiritroPalette.secondaryColor, fontSize = 11.sp)
        Spacer(Modifier.height(10.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The id keys give each card a stable identity across recompositions, which depends on
            // the de-duplication above.
            items(uniqueMembers, key = { it.id }) { m ->
                Column(
                    modifier = Modifier.width(88.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The Box stacks its children, so the image drawn after the icon covers the
                    // whole circle once it loads; while it loads or if it fails, the icon stays
                    // visible.
                    Box(
                        modifier = Modifier
                            .size(76.dp)
                            .clip(CircleShape)
                            .background(MiritroPalette.surfaceLight)
                            .border(1.dp, MiritroPalette.overlayAlpha25Value, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // Placeholder shown underneath the photo
                        Icon(
                            imageVector = IconCatalog.user,
                            contentDescription = null,
                            modifier = Modifier.size(30.dp),
                            tint = MiritroPalette.secondaryColor
                        )
                        // A null or blank URL skips the image request, leaving only the
                        // placeholder icon.
                        if (!m.profileUrl.isNullOrBlank()) {
                            AsyncImage(
                                model = m.profileUrl,
                                contentDescription = m.name,
                                modifier = Modifier.fillMaxSize().clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                    // Long names wrap to at most two lines inside the 88dp column and then end
                    // with an ellipsis.
                    Text(
                        m.name,
                        modifier = Modifier.padding(top = 7.dp),
                        color = MiritroPalette.contentColorValue,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    // The character line is left out when it is null, empty or only whitespace, so
                    // the card then ends at the name.
                    m.character?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            it,
                            modifier = Modifier.padding(top = 3.dp),
                            color = MiritroPalette.secondaryColor,
                            fontSize = 10.sp,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun PremiereDetailHeader(
    contentKey: String,
    hasTrailer: Boolean,
    hasReport: Boolean,
    onBackClick: () -> Unit,
    onTrailerClick: () -> Unit,
    onReportClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The remember keys match the effect keys, so the flag starts at false again whenever the
    // content or trailer availability changes.
    var trailerVisible by remember(contentKey, hasTrailer) { mutableStateOf(false) }
    // Briefly reveals the trailer label after the header appears
    LaunchedEffect(contentKey, hasTrailer) {
        // A key change cancels the earlier run, possibly while the label is showing, so the flag
        // is cleared first to avoid leaving it stuck on.
        trailerVisible = false
        if (!hasTrailer) return@LaunchedEffect
        // The label stays hidden for 650ms, shows for 3200ms, then hides, about 3.85s in all.
        // Leaving composition or changing a key cancels the wait.
        delay(650)
        trailerVisible = true
        delay(3200)
        trailerVisible = false
    }
    // The background is applied before statusBarsPadding, so the gradient also covers the status
    // bar area. The total height is the status bar inset plus 60dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(brush = Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.3f), Color.Transparent)))
            .statusBarsPadding()
            .height(60.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBackClick, modifier = Modifier.size(44.dp)) {
                Icon(
                    imageVector = IconCatalog.arrowLeft,
                    contentDescription = null,
                    tint = Color.White
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (hasTrailer) {
                    // The same Row serves as an icon-only button and as the labelled pill. Only
                    // its background and padding depend on trailerVisible, and animateContentSize
                    // smooths the width change as the label appears. It stays clickable in both
                    // states.
                    Row(
                        modifier = Modifier
                            .height(44.dp)
                            .clip(RoundedCornerShape(22.dp))
                            .background(if (trailerVisible) Color.Black.copy(alpha = 0.4f) else Color.Transparent)
                            .clickable(onClick = onTrailerClick)
                            .animateContentSize()
                            .padding(horizontal = if (trailerVisible) 10.dp else 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = IconCatalog.play,
                            contentDescription = "Assistir trailer",
                            modifier = Modifier.size(24.dp),
                            tint = Color.White
                        )
                        // The label fades in and out with the flag, and the pill's width follows
                        // it.
                        AnimatedVisibility(visible = trailerVisible, enter = fadeIn(), exit = fadeOut()) {
                            Text("Trailer", modifier = Modifier.padding(start = 6.dp), color = Color.White, fontSize = 12.sp)
                        }
                    }
                } else {
                    // When there is no trailer, an empty 44dp slot takes the button's place, so
                    // the right-hand group keeps the same width.
                    Spacer(Modifier.size(44.dp))
                }
                // The report button appears only when hasReport is true, after an 8dp gap.
                if (hasReport) {
                    Spacer(Modifier.width(8.dp))
                    IconButton(onClick = onReportClick, modifier = Modifier.size(44.dp)) {
                        Icon(
                            imageVector = IconCatalog.reportProblem,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}
