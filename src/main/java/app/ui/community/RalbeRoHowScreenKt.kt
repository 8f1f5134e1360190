/*
 * Renders the "how to earn points" screen by collecting RalbeRoStore's state and asking the store
 * to refresh whenever the screen resumes. Below a header it shows a lazy list of up to three
 * cards. The first lists the actions that award points. The second shows the monthly prize goals
 * and outlines the reached ones. The third joins the excluded items into one sentence and appears
 * only when there are any. Rules come from the vip state when it exists, else from
 * CreatorStateParser.defaultRules(), and every recomposition reads them again from the collected
 * state.
 */
package app.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ralbero.RalbeRoStore
import app.errormessages.CreatorStateParser
import app.theme.MiritroPalette

/** Tela "Como ganhar pontos". */

@Composable
fun RalbeRoHowScreen(
    onBack: () -> Unit,
) {
    // collectAsState turns the store's state flow into Compose state, so each new emission
    // recomposes the whole screen with the current rules and goals.
    val state by RalbeRoStore.state.collectAsState()

    // refreshIfStale is handed to onScreenResume and returns nothing here; any reloaded data
    // reaches the screen only through the state collected above.
    onScreenResume { RalbeRoStore.refreshIfStale() }

    val vipState = state.vip
    // A null vip state falls back to the parser's default rules, so the action and prize cards
    // still have rules to read from.
    val rules = vipState?.rules ?: CreatorStateParser.defaultRules()
    // Goals are picked in order: the vip state's goals if that list is non-null and non-empty,
    // otherwise rules.goals. A vip state with an empty goals list therefore behaves like a null
    // one.
    val goals = (vipState?.goals?.takeIf { it.isNotEmpty() } ?: rules.goals)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MiritroPalette.background)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        // Title, subtitle and the back callback go to the shared header; onBack is not used
        // anywhere else on this screen.
        screenHeader("Como ganhar pontos", "Simples assim", onBack)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // -- Ações --
            item("actions") {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .panel(18.dp)
                ) {
                    // Actions worth zero or negative points are dropped before rendering; if none
                    // remain, the panel is an empty column with no rows or dividers.
                    val actions = rules.actions.filter { it.points > 0 }
                    actions.forEachIndexed { index, action ->
                        if (index > 0) {
                            HorizontalDivider(
                                thickness = 1.dp,
                                color = Color.LightGray.copy(alpha = 0.06f),
                            )
                        }
                        // The pair returned for the action's id is destructured into the icon and
                        // tint used by the tile just below.
                        val (icon, tint) = missionVisual(action.id)
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            iconTile(icon, tint)
                            Spacer(Modifier.width(12.dp))
                            // weight(1f) gives the text column all width left after the tile and
                            // spacers, which keeps the points label pinned to the end. A long
                            // label is cut with an ellipsis after two lines.
                            Column(Modifier.weight(1f)) {
                                Text(
                                    action.label,
                                    color = MiritroPalette.textOnDarkValue,
                                    fontSize = 14.5.sp,
                                    fontWeight = FontWeight.Bold,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2,
                                )
                                // The limit line appears only when limitLabel is non-null and has
                                // visible characters, so an empty or whitespace-only value adds no
                                // extra row.
                                action.limitLabel
                                    ?.takeIf { it.isNotBlank() }
                                    ?.let {
                                        Text(
                                            it,
                                            color = MiritroPalette.muted,
                                            fontSize = 12.sp,
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1,
                                        )
                                    }
                            }
                            Spacer(Modifier.width(8.dp))
                            // Points always get a literal plus sign, so 5 shows as "+5". A value
                            // is never zero or negative here because of the filter above.
                            Text(
                                "+${action.points}",
                                color = RalbeRoColors.reward,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }

            // -- Prêmios --
            item("prizes") {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .softPanel(18.dp)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        "Prêmios do mês",
                        color = MiritroPalette.textOnDarkValue,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each goal column takes weight(1f), so all goals share the row width
                        // equally. With four goals, each gets a quarter of the width left after
                        // the three 8dp gaps.
                        goals.forEach { goal ->
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(Color.LightGray.copy(alpha = 0.06f))
                                    .then(
                                        // Reached goals get a highlighted outline.
                                        if (goal.reached) {
                                            Modifier.border(
                                                1.dp,
                                                RalbeRoColors.highlight.copy(alpha = 0.5f),
                                                RoundedCornerShape(12.dp),
                                            )
                                        } else {
                                            // An unreached goal passes a bare Modifier to then(),
                                            // which leaves the chain unchanged and draws no
                                            // border.
                                            Modifier
                                        }
                                    )
                                    .padding(horizontal = 6.dp, vertical = 10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // Each tile reads top to bottom as the points needed and then the
                                // days awarded, for example "300 pts" over "30 dias".
                                Text(
                                    "${goal.points} pts",
                                    color = RalbeRoColors.subtle,
                                    fontSize = 12.sp,
                                    maxLines = 1,
                                )
                                Text(
                                    "${goal.totalDays} dias",
                                    color = RalbeRoColors.reward,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                    // The top-three sentence is appended only when top3Days is positive. With
                    // top3Days = 7 the text ends "Os 3 primeiros do mês levam +7 dias."; with 0
                    // only the first sentence shows.
                    Text(
                        "Não é disputa: bateu a meta, ganhou.${
                            if (rules.top3Days > 0)
                                " Os 3 primeiros do mês levam +${rules.top3Days} dias."
                            else ""
                        }",
                        color = RalbeRoColors.subtle,
                        fontSize = 12.5.sp,
                        lineHeight = 18.sp,
                    )
                }
            }

            // -- Não vale ponto --
            if (rules.notCounted.isNotEmpty()) {
                // The item is added only for a non-empty list, so the lazy list holds two or three
                // items under the stable keys "actions", "prizes" and "not-counted".
                item("not-counted") {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(18.dp))
                            .border(1.dp, Color.LightGray.copy(alpha = 0.1f), RoundedCornerShape(18.dp))
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            "Não vale ponto",
                            color = MiritroPalette.textSecondaryValue,
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // The items are normalized and joined into one sentence. ["Spam.", "
                        // Convites falsos "] becomes "spam · convites falsos", then gets a capital
                        // first letter and one closing period: "Spam · convites falsos." Any run
                        // of trailing periods on an item is removed, not just one.
                        Text(
                            rules.notCounted.joinToString(" · ") { item ->
                                // Trim, drop trailing periods, lowercase the first letter.
                                item.trim().trimEnd('.').replaceFirstChar { it.lowercase() }
                            }.replaceFirstChar { it.uppercase() } + ".",
                            color = MiritroPalette.muted,
                            fontSize = 12.5.sp,
                            textAlign = TextAlign.Start,
                            lineHeight = 19.sp,
                        )
                    }
                }
            }
        }
    }
}
