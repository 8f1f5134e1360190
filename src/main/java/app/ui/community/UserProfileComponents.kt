/*
 * Builds the Compose UI for a public user profile's tabs: a tab row with per-tab counts, plus the
 * lazy-list rows for whichever tab is selected. userProfileTabContent reads the selected tab's
 * list from ProfileTabs. It emits either an empty-state item, one activity card per entry, or
 * favorites laid out three to a row. Card and poster clicks go through onActivityClick or straight
 * to the caller's callbacks, so navigation stays with the caller. normalizeContentType is shared
 * by the origin tag, favorite clicks and title-comment clicks, and reduces any type string to
 * "movie" or "series". A separate horizontally scrolling strip shows up to eight achievement
 * chips.
 */
package app.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.comments.formatDate
import app.icons.IconCatalog
import app.icons.StrokeIcons
import app.theme.MiritroPalette
import app.ui.components.AppEmptyState
import app.ui.components.StatusTone
import com.miritro.app.models.PublicAchievement
import com.miritro.app.models.PublicProfileActivity
import com.miritro.app.models.PublicProfileFavorite
import java.util.Locale

// ── Tab row ───────────────────────────────────────────────────────────────────

@Composable
fun UserProfileTabRow(
    tabs: ProfileTabs,
    selected: ProfileTab,
    onSelect: (ProfileTab) -> Unit,
) {
    // The outer column stacks the tab row above a one-dp divider, and both share the tab-row
    // background.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MiritroPalette.tabRowBackground()),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Every ProfileTab entry is drawn in enum declaration order, whether or not it has
            // data, so reordering the enum reorders the tabs.
            for (tab in ProfileTab.entries) {
                val isSelected = tab == selected
                val count = tabs.countFor(tab)
                // IntrinsicSize.Max sizes each tab column to its widest child, the label row. That
                // is what keeps the fillMaxWidth indicator below from stretching across the whole
                // tab slot. Clip comes before clickable so the ripple is rounded, and padding
                // comes after it so the padded area also responds to taps.
                Column(
                    modifier = Modifier
                        .width(IntrinsicSize.Max)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { onSelect(tab) }
                        .padding(start = 6.dp, top = 12.dp, end = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = tab.title,
                            color = if (isSelected) {
                                MiritroPalette.contentColorValue()
                            } else {
                                MiritroPalette.progressColorValue()
                            },
                            fontSize = 13.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                            maxLines = 1,
                        )
                        // The badge only appears for a positive count, so a tab whose countFor
                        // returns 0 shows just its title.
                        if (count > 0) {
                            Spacer(Modifier.width(4.dp))
                            Text(
                                text = count.toString(),
                                color = if (isSelected) {
                                    MiritroPalette.surfaceColor()
                                } else {
                                    MiritroPalette.progressColorValue()
                                },
                                fontSize = 12.sp,
                                maxLines = 1,
                            )
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    // Selection indicator, as wide as the tab label.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(2.dp)
                            .clip(RoundedCornerShape(50))
                            .background(if (isSelected) MiritroPalette.accentColor() else Color.Transparent),
                    )
                }
            }
        }
        // A one-dp divider at eight percent black separates the tabs from the content below.
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color.Black.copy(alpha = 0.08f)),
        )
    }
}

// ── Tab empty states ──────────────────────────────────────────────────────────

@Composable
private fun UserProfileEmptyTab(tab: ProfileTab) {
    // The when covers every ProfileTab, so a new tab entry will not compile here until it is given
    // an icon, a title and a message.
    val (icon, title, message) = when (tab) {
        ProfileTab.Posts -> Triple(
            IconCatalog.postIcon(),
            "Nenhum post ainda",
            "As publicações no Social aparecem aqui.",
        )
        ProfileTab.Favorites -> Triple(
            IconCatalog.favoriteIcon(),
            "Nenhum favorito público",
            "Os títulos favoritos aparecem aqui.",
        )
        ProfileTab.Liked -> Triple(
            StrokeIcons.getHeartIcon(),
            "Nenhuma curtida recente",
            "Os posts curtidos aparecem aqui.",
        )
        ProfileTab.Comments -> Triple(
            StrokeIcons.getChatIcon(),
            "Nenhum comentário ainda",
            "Respostas em posts e comentários em títulos aparecem aqui.",
        )
    }
    // The non-compact neutral empty state is used the same way for all four tabs.
    AppEmptyState(
        icon = icon,
        title = title,
        message = message,
        tone = StatusTone.Neutral,
        compact = false,
    )
}

// ── Activity card ─────────────────────────────────────────────────────────────

@Composable
private fun UserProfileActivityCard(
    entry: UserProfileActivityEntry,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val item = entry.item
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MiritroPalette.themeSurface())
            .border(1.dp, Color.Black.copy(alpha = 0.08f), RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserProfileActivityOrigin(entry)
            Spacer(Modifier.width(8.dp))
            Text(
                text = activityTitle(entry),
                modifier = Modifier.weight(1f),
                color = MiritroPalette.progressColorValue(),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The date is shown only when createdAt is non-null, so the header title takes all the
            // remaining width otherwise.
            item.createdAt?.let { created ->
                Spacer(Modifier.width(8.dp))
                Text(
                    text = formatDate(created),
                    color = MiritroPalette.progressColorValue(),
                    fontSize = 12.sp,
                    maxLines = 1,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // Blank text falls back to "GIF" when gifUrl is non-blank, and to the no-text placeholder
        // when it is not. For example, displayText "  " with gifUrl "x" renders "GIF".
        val body = item.displayText().ifBlank {
            if (!item.gifUrl.isNullOrBlank()) "GIF" else "Publicação sem texto"
        }
        Text(
            text = body,
            color = MiritroPalette.contentColorValue(),
            fontSize = 14.sp,
            lineHeight = 20.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 4,
        )
        // The quoted parent excerpt is shown only when it is non-null and not blank, and it is
        // clamped to two lines.
        item.parentExcerpt?.takeIf { it.isNotBlank() }?.let { parent ->
            Spacer(Modifier.height(8.dp))
            Text(
                text = parent,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(MiritroPalette.overlayAlpha20Value())
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                color = MiritroPalette.progressColorValue(),
                fontSize = 12.sp,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null count is passed as 0, and UserProfileMetric then draws the icon without a
            // number.
            UserProfileMetric(IconCatalog.likeIcon(), item.likesCount ?: 0, "curtidas")
            Spacer(Modifier.width(16.dp))
            UserProfileMetric(IconCatalog.replyIcon(), item.repliesCount ?: 0, "respostas")
            // This weighted spacer pushes the "Ver …" link and chevron to the trailing edge.
            Spacer(Modifier.weight(1f))
            Text(
                text = if (entry.kind == ActivityKind.TitleComment) "Ver título" else "Ver post",
                color = MiritroPalette.progressColorValue(),
                fontSize = 12.sp,
            )
            Icon(
                imageVector = IconCatalog.chevronIcon(),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = MiritroPalette.progressColorValue(),
            )
        }
    }
}

/**
 * Builds the header text from the entry kind and the item's display title, using a generic phrase
 * when the title is null. For example, Liked with title "Duna" gives "Curtiu · Duna", and Liked
 * with no title gives "Curtiu um post". TitleComment shows the bare title.
 */
private fun activityTitle(entry: UserProfileActivityEntry): String {
    val item = entry.item
    val title = item.displayTitle()
    return when (entry.kind) {
        ActivityKind.Post -> if (title != null) "Sobre $title" else "Publicou no Social"
        ActivityKind.Liked -> if (title != null) "Curtiu · $title" else "Curtiu um post"
        ActivityKind.PostReply -> if (title != null) "Respondeu · $title" else "Respondeu a um post"
        ActivityKind.TitleComment -> title ?: "Comentou em um título"
    }
}

@Composable
private fun UserProfileActivityOrigin(entry: UserProfileActivityEntry) {
    // Post and Liked entries get a 15dp icon, while PostReply and TitleComment get a text pill
    // instead.
    when (entry.kind) {
        ActivityKind.Post -> Icon(
            imageVector = IconCatalog.postIcon(),
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = MiritroPalette.surfaceColor(),
        )
        ActivityKind.Liked -> Icon(
            imageVector = IconCatalog.likeIcon(),
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = MiritroPalette.surfaceColor(),
        )
        ActivityKind.PostReply -> UserProfileOriginTag("Post", MiritroPalette.primaryTextColor())
        ActivityKind.TitleComment -> {
            // The tag takes the palette color of the content type.
            val type = normalizeContentType(entry.item.contentType)
            UserProfileOriginTag(
                if (type == "movie") "Filme" else "Série",
                MiritroPalette.contentTypeColor(type),
            )
        }
    }
}

@Composable
private fun UserProfileOriginTag(text: String, color: Color) {
    // This is a rounded pill on a translucent overlay. Only the text color changes per caller.
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(MiritroPalette.overlayAlpha30Value())
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

@Composable
private fun UserProfileMetric(icon: ImageVector, count: Int, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = icon,
            contentDescription = "$count $label",
            modifier = Modifier.size(16.dp),
            tint = MiritroPalette.progressColorValue(),
        )
        if (count > 0) {
            Spacer(Modifier.width(5.dp))
            Text(
                text = count.toString(),
                color = MiritroPalette.progressColorValue(),
                fontSize = 12.sp,
            )
        }
    }
}

// ── Favorite poster ───────────────────────────────────────────────────────────

@Composable
private fun UserProfileFavoritePoster(
    favorite: PublicProfileFavorite,
    onClick: (contentType: String, contentId: String) -> Unit,
    modifier: Modifier,
) {
    // Only the exact value "SERIE" gets its accent. Every other display type passes through
    // unchanged and also keys the accent color below.
    val type = favorite.displayType()
        .let { if (it == "SERIE") "SÉRIE" else it }
    app.ui.components.posterCard(
        title = favorite.title?.takeIf { it.isNotBlank() } ?: "Título",
        posterUrl = favorite.displayPoster(),
        subtitle = type,
        year = favorite.year,
        onClick = {
            val contentId = favorite.contentId?.takeIf { it.isNotBlank() }
            if (contentId != null) {
                // This runs only for a non-blank contentId, so a favorite without one ignores
                // taps. The raw contentType is normalized to "movie" or "series" before it is
                // forwarded.
                onClick(normalizeContentType(favorite.contentType), contentId)
            }
        },
        modifier = modifier,
        accentColor = MiritroPalette.contentTypeColor(type),
    )
}

// ── Achievements row ──────────────────────────────────────────────────────────

@Composable
internal fun UserProfileAchievements(achievements: List<PublicAchievement>) {
    // The strip scrolls horizontally with its own remembered scroll state, keeping chips on one
    // line at 8dp spacing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only the first eight achievements in list order are drawn, and any beyond that are not
        // shown.
        achievements.take(8).forEach { achievement ->
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(MiritroPalette.overlayAlpha20Value())
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = IconCatalog.achievementIcon(),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MiritroPalette.surfaceColor(),
                )
                Spacer(Modifier.width(5.dp))
                // The label prefers name, then code, then the generic "Conquista" when both are
                // null.
                Text(
                    text = achievement.name ?: achievement.code ?: "Conquista",
                    color = MiritroPalette.primaryTextColor(),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

// ── Tab content ───────────────────────────────────────────────────────────────

/**
 * Emits the rows of the selected profile tab. Activity tabs render one card per entry;
 * the favorites tab renders the favorites in rows of three.
 */
internal fun LazyListScope.userProfileTabContent(
    tab: ProfileTab,
    data: ProfileTabs,
    onPostClick: (String) -> Unit,
    onContentClick: (contentType: String, contentId: String) -> Unit,
) {
    // Favorites maps to null, and that null is what sends control to the favorites-grid branch
    // below.
    val activities = when (tab) {
        ProfileTab.Posts -> data.posts
        ProfileTab.Liked -> data.liked
        ProfileTab.Comments -> data.comments
        ProfileTab.Favorites -> null
    }
    if (activities != null) {
        if (activities.isEmpty()) {
            // The key includes the tab, so switching between two empty tabs gives each empty state
            // its own list identity.
            item(key = "empty-$tab") { UserProfileEmptyTab(tab) }
        } else {
            // LazyList keys must be unique, so the index is included alongside the item id. Two
            // entries with the same or a null id still get distinct keys, such as "Posts-0-null"
            // and "Posts-1-null".
            itemsIndexed(activities, key = { i, entry -> "${tab.name}-$i-${entry.item.id}" }) { _, entry ->
                UserProfileActivityCard(
                    entry = entry,
                    onClick = { onActivityClick(entry, onPostClick, onContentClick) },
                    modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
                )
            }
        }
    } else {
        val favorites = data.favorites
        if (favorites.isEmpty()) {
            item(key = "empty-$tab") { UserProfileEmptyTab(tab) }
        } else {
            // chunked(3) splits the favorites into rows, so 7 favorites become rows of 3, 3 and 1,
            // keyed "fav-0" to "fav-2" by row index.
            itemsIndexed(favorites.chunked(3), key = { i, _ -> "fav-$i" }) { _, rowFavorites ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, top = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    rowFavorites.forEach { favorite ->
                        UserProfileFavoritePoster(
                            favorite = favorite,
                            onClick = onContentClick,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // A short final row is padded with weighted spacers so its posters keep
                    // one-third width. A row of 1 gets 2 spacers, and a full row gets none.
                    repeat(3 - rowFavorites.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/**
 * Resolves the navigation target for a card and does nothing when the needed id is missing.
 */
private fun onActivityClick(
    entry: UserProfileActivityEntry,
    onPostClick: (String) -> Unit,
    onContentClick: (contentType: String, contentId: String) -> Unit,
) {
    when (entry.kind) {
        // A Post opens its own id, but only when that id is non-null and not blank.
        ActivityKind.Post -> entry.item.id?.takeIf { it.isNotBlank() }
            ?.let(onPostClick)
        // Liked and PostReply open the post from targetPostId rather than the item's own id, and a
        // null result leaves the click inert.
        ActivityKind.Liked, ActivityKind.PostReply ->
            entry.item.targetPostId()?.let(onPostClick)
        // TitleComment opens the commented title, using its normalized type, and only when
        // contentId is non-blank.
        ActivityKind.TitleComment -> entry.item.contentId?.takeIf { it.isNotBlank() }
            ?.let { onContentClick(normalizeContentType(entry.item.contentType), it) }
    }
}

/** Maps a content type to "movie" or "series"; anything not recognized as a movie counts as a series. */
fun normalizeContentType(contentType: String?): String {
    // Null becomes an empty string and therefore "series". Lowercasing with Locale.ROOT keeps the
    // match independent of the device locale.
    val lower = (contentType ?: "").lowercase(Locale.ROOT)
    // Matching is by substring, so "MOVIE", "Movies" and "filmes" all give "movie", while "tv" or
    // "anime" give "series".
    if (!lower.contains("movie") && !lower.contains("filme")) {
        return "series"
    }
    return "movie"
}
