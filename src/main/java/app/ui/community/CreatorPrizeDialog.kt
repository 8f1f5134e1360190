/*
 * Shows a full-screen dialog for a creator prize and drives its claim flow entirely from the
 * ClaimState passed in. When the claim is idle or has failed, it offers activate and
 * save-for-later buttons; ClaimClaiming disables every exit and shows a spinner, and ClaimGranted
 * or ClaimPending switch to a single finish button. The composable keeps no state of its own: the
 * caller starts the claim through onActivate, handles onLater and onFinished, and recomposes it
 * with the new state. PrizeTexts renders the headline for each state, while buildNextGoalInfo
 * builds the next-goal strip from the prize's grant type and the goals in RalbeRoState. The same
 * granted-or-pending test picks the close action, icon, texts and buttons, so those branches must
 * change together.
 */
package app.ui.community

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.miritro.app.models.CreatorClaimable
import com.miritro.app.models.RalbeRoState
import app.icons.IconCatalog
import app.theme.AppPalette
import ralbero.RalbeRoStore

/**
 * The state argument may be null; then no eligibility reason or next-goal strip is shown, and
 * PrizeTexts takes the month name from the prize's own period instead of the VIP state.
 */
@Composable
fun CreatorPrizeDialog(
    item: CreatorClaimable,
    state: RalbeRoState?,
    claim: RalbeRoStore.ClaimState,
    onActivate: () -> Unit,
    onLater: () -> Unit,
    onFinished: () -> Unit,
) {
    // Every way out of the dialog checks this flag: the back or dismiss request, the close button
    // and both action buttons all do nothing while a claim is in flight, so the caller never gets
    // onLater or onFinished in the middle of a claim.
    val isClaiming = claim is RalbeRoStore.ClaimState.ClaimClaiming

    // Tapping outside cannot dismiss, so only back presses reach onDismissRequest. Turning off the
    // platform width and decorFitsSystemWindows lets the content cover the whole screen, which is
    // why the inner Column adds status and navigation bar padding itself.
    Dialog(
        onDismissRequest = {
            if (!isClaiming) {
                // Fechar equivale a "Depois", ou a "Entendi" quando o prêmio já foi resolvido.
                if (claim is RalbeRoStore.ClaimState.ClaimGranted ||
                    claim is RalbeRoStore.ClaimState.ClaimPending
                ) {
                    onFinished()
                } else {
                    onLater()
                }
            }
        },
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // The background colour is painted first and the radial glow is drawn over it in
        // drawBehind, so the glow sits under all the content.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppPalette.surfaceLight)
                .drawBehind {
                    // Brilho radial atrás do ícone do prêmio.
                    val center = Offset(size.width / 2f, size.height * 0.22f)
                    // The glow centre is at 22% of the height; on an 800 px tall box that is y =
                    // 176. The radius is 1.2 times the width, so the circle spreads past both
                    // sides, and from the 0.75 stop outward it matches surfaceLight and blends
                    // into the plain background.
                    drawRect(
                        brush = Brush.radialGradient(
                            0f to Color(0xFF4A3C20),
                            0.45f to Color(0xFF26231C),
                            0.75f to AppPalette.surfaceLight,
                            center = center,
                            radius = size.width * 1.2f,
                        ),
                    )
                },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .navigationBarsPadding(),
            ) {
                // ── Botão ✕ ─
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp, end = 8.dp),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // Uses the same resolved-or-not choice as onDismissRequest, so the close icon
                    // and the back gesture always lead to the same callback.
                    IconButton(
                        onClick = {
                            if (claim is RalbeRoStore.ClaimState.ClaimGranted ||
                                claim is RalbeRoStore.ClaimState.ClaimPending
                            ) {
                                onFinished()
                            } else {
                                onLater()
                            }
                        },
                        modifier = Modifier.size(48.dp),
                        enabled = !isClaiming,
                    ) {
                        Icon(imageVector = Icons.Filled.Close, contentDescription = null)
                    }
                }

                // weight(1f) gives this scrolling column only the height left between the close
                // row and the bottom strip and buttons. The buttons stay pinned at the bottom, and
                // only the prize content scrolls on short screens.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 28.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(Modifier.height(24.dp))

                    // ── Ícone do prêmio ─
                    Box(
                        modifier = Modifier
                            .size(140.dp)
                            .clip(CircleShape)
                            .background(PrizePalette.accentGold.copy(alpha = 0.14f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Box(
                            modifier = Modifier
                                .size(120.dp)
                                .clip(CircleShape)
                                .background(
                                    Brush.radialGradient(
                                        listOf(PrizePalette.accentLight, Color(0xFFC99A3E)),
                                    ),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Idle, claiming and error states share the default icon; only pending
                            // and granted have their own.
                            Icon(
                                imageVector = when (claim) {
                                    is RalbeRoStore.ClaimState.ClaimPending -> IconCatalog.iconPrizePending()
                                    is RalbeRoStore.ClaimState.ClaimGranted -> IconCatalog.iconPrizeGranted()
                                    else -> IconCatalog.iconSlotLa()
                                },
                                contentDescription = null,
                                modifier = Modifier.size(52.dp),
                                tint = Color(0xFF3A2A10),
                            )
                        }
                    }

                    Spacer(Modifier.height(26.dp))

                    // ── Textos principais ────────────────────────────────────────────
                    PrizeTexts(
                        claimable = item,
                        state = state,
                        claim = claim,
                    )
                }

                // ── Faixa de próxima meta ─
                if (claim !is RalbeRoStore.ClaimState.ClaimGranted &&
                    claim !is RalbeRoStore.ClaimState.ClaimPending
                ) {
                    // The progress strip appears only while the prize is still unresolved, and
                    // only when buildNextGoalInfo finds a next goal; otherwise nothing takes its
                    // place.
                    buildNextGoalInfo(item, state)?.let { (nextGoalText, progressText) ->
                        Row(
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(16.dp))
                                .background(Color.White.copy(alpha = 0.06f))
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = nextGoalText,
                                modifier = Modifier.weight(1f),
                                color = PrizePalette.textMuted,
                                fontSize = 13.sp,
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = progressText,
                                color = PrizePalette.accentLight,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }

                // ── Botões de ação ──
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    (claim as? RalbeRoStore.ClaimState.ClaimError)?.let { error ->
                        Text(
                            text = error.message,
                            modifier = Modifier.fillMaxWidth(),
                            color = AppPalette.error,
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                        )
                    }

                    // The eligibility reason appears only before any claim attempt and only when
                    // the state is loaded and says not eligible; if eligibilityReasonText returns
                    // null, no text is shown. The activate button's enabled flag below depends
                    // only on isClaiming.
                    if (claim is RalbeRoStore.ClaimState.ClaimIdle && state != null && !state.eligibilityOk) {
                        RalbeRoStore.eligibilityReasonText(state.eligibilityReasons)?.let { reason ->
                            Text(
                                text = reason,
                                modifier = Modifier.fillMaxWidth(),
                                color = PrizePalette.textMuted,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }

                    // Once the prize is resolved, one button remains and it calls onFinished; its
                    // label reads "Começar a assistir" when granted and "Entendi" when pending.
                    if (claim is RalbeRoStore.ClaimState.ClaimGranted ||
                        claim is RalbeRoStore.ClaimState.ClaimPending
                    ) {
                        Button(
                            onClick = onFinished,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = PrizePalette.accentGold,
                                contentColor = PrizePalette.onAccent,
                            ),
                        ) {
                            Text(
                                text = if (claim is RalbeRoStore.ClaimState.ClaimGranted)
                                    "Começar a assistir" else "Entendi",
                                fontWeight = FontWeight.Bold,
                                fontSize = 16.sp,
                            )
                        }
                    } else {
                        // After a ClaimError the same onActivate callback serves as the retry;
                        // only the label changes, to "Tentar de novo".
                        Button(
                            onClick = onActivate,
                            enabled = !isClaiming,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = PrizePalette.accentGold,
                                contentColor = PrizePalette.onAccent,
                                disabledContainerColor = PrizePalette.accentGold.copy(alpha = 0.6f),
                                disabledContentColor = PrizePalette.onAccent,
                            ),
                        ) {
                            // While claiming, the spinner replaces the label. The disabled colours
                            // keep the gold at 60% alpha, so the button looks busy rather than
                            // greyed out.
                            if (isClaiming) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(22.dp),
                                    color = PrizePalette.onAccent,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Text(
                                    text = if (claim is RalbeRoStore.ClaimState.ClaimError)
                                        "Tentar de novo"
                                    else
                                        "Ativar meus ${item.days} dias",
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 16.sp,
                                )
                            }
                        }

                        // Saving for later calls onLater and, like the activate button, is
                        // disabled while a claim runs.
                        OutlinedButton(
                            onClick = onLater,
                            enabled = !isClaiming,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                            shape = RoundedCornerShape(14.dp),
                            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.16f)),
                        ) {
                            // When formatIsoDateDmy returns null for the prize's expiry, the label
                            // drops the "até" date part; maxLines = 1 keeps either form to a
                            // single row.
                            val expires = MonthNamesHelper.formatIsoDateDmy(item.expiresOn)
                            Text(
                                text = if (expires != null) "Guardar para depois (até $expires)"
                                else "Guardar para depois",
                                color = AppPalette.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders the gold eyebrow line, a large two-line headline and a muted body sentence, each chosen
 * from the claim state; the month label is used only in the eyebrow.
 */
@Composable
private fun PrizeTexts(
    claimable: CreatorClaimable,
    state: RalbeRoState?,
    claim: RalbeRoStore.ClaimState,
) {
    // O rótulo do estado VIP só vale quando ele é do mesmo período do prêmio.
    val monthLabel = state
        ?.takeIf { it.periodMonth == claimable.periodMonth }
        ?.let { MonthNamesHelper.vipMonthLabel(it) }
        ?: MonthNamesHelper.monthNameFromPeriod(claimable.periodMonth)

    // Claim state takes priority over grant type. Only "top3" gets the TOP 3 wording, and every
    // other grant type falls into the goal wording; a "goal2" prize in an idle or error state
    // reads "META DE <MONTH> BATIDA".
    val eyebrow = when {
        claim is RalbeRoStore.ClaimState.ClaimGranted -> "VIP ATIVADO"
        claim is RalbeRoStore.ClaimState.ClaimPending -> "PRÊMIO EM ANÁLISE"
        claimable.grantType == "top3" -> "TOP 3 DE ${monthLabel.uppercase()}"
        else -> "META DE ${monthLabel.uppercase()} BATIDA"
    }
    Text(
        text = eyebrow,
        color = PrizePalette.accentGold,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.3.sp,
        textAlign = TextAlign.Center,
    )
    // The fixed 12 dp gap matches the spacing between headline and body in every branch below.
    Spacer(Modifier.height(12.dp))

    when (claim) {
        is RalbeRoStore.ClaimState.ClaimGranted -> {
            // The granted response may carry its own day count; when it is null, the headline
            // falls back to the days stored on the prize.
            val days = claim.days ?: claimable.days
            Text(
                text = "Seus $days dias\nde VIP começaram",
                color = AppPalette.textPrimary,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 35.sp,
            )
            Spacer(Modifier.height(12.dp))
            // If formatPremiumUntil cannot give a date, the body keeps only the closing sentence
            // without the expiry date.
            val dateLabel = MonthNamesHelper.formatPremiumUntil(claim.premiumUntil)
            Text(
                text = if (dateLabel != null)
                    "Seu VIP vale até $dateLabel. Continue assistindo com seu acesso Vistaplex."
                else
                    "Continue assistindo com seu acesso Vistaplex.",
                color = PrizePalette.textMuted,
                fontSize = 14.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )
        }
        is RalbeRoStore.ClaimState.ClaimPending -> {
            // A pending claim has no granted day count, so the body uses the prize's days.
            Text(
                text = "Seu prêmio está\nem análise",
                color = AppPalette.textPrimary,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 35.sp,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Assim que for liberado, seus ${claimable.days} dias de VIP entram na sua conta.",
                color = PrizePalette.textMuted,
                fontSize = 14.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )
        }
        else -> {
            // This branch covers idle, claiming and error alike, so the headline stays the same
            // while a claim runs or after it fails.
            Text(
                text = "Você ganhou\n${claimable.days} dias de VIP",
                color = AppPalette.textPrimary,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 35.sp,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Escolha seu plano para continuar assistindo.",
                color = PrizePalette.textMuted,
                fontSize = 14.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )
        }
    }
}

/**
 * Texto da próxima meta e o progresso de pontos ("pontos/meta"), quando o prêmio é de uma
 * meta do mesmo período e existe uma meta acima dela.
 */
private fun buildNextGoalInfo(
    claimable: CreatorClaimable,
    state: RalbeRoState?,
): Pair<AnnotatedString, String>? {
    // Without a loaded state there are no goals to compare against, so no strip is shown.
    val current = state ?: return null
    // Only goal prizes from the same period as the current state qualify; "top3" prizes, or prizes
    // from another month, return null because the state's goals and points would not match them.
    if (claimable.grantType.startsWith("goal") && claimable.periodMonth == current.periodMonth) {
        // The goal index is the numeric suffix of the grant type: "goal2" gives 2, while "goal"
        // alone or a non-numeric suffix gives null and stops here.
        val currentIdx = claimable.grantType.removePrefix("goal").toIntOrNull() ?: return null
        // The prize's own goal must be present in the state, because its totalDays is the base for
        // the extra-days difference.
        val currentGoal = current.goals.firstOrNull { it.index == currentIdx } ?: return null
        // Picks the first goal in list order whose index is greater; with goals 1, 2, 3 and a
        // current index of 2, that is goal 3. A prize for the last goal yields null and hides the
        // strip.
        val next = current.goals.firstOrNull { it.index > currentIdx } ?: return null
        // Extra days are the gain over the goal already won. For example, totals of 7 and 15 give
        // 8, and if the next total were lower the result is clamped to 0 instead of going
        // negative.
        val extraDays = (next.totalDays - currentGoal.totalDays).coerceAtLeast(0)
        // Only the point count is bold in textPrimary; the rest takes the muted colour the caller
        // sets on the Text.
        val t1 = buildAnnotatedString {
            append("Próxima meta: ")
            pushStyle(SpanStyle(color = AppPalette.textPrimary, fontWeight = FontWeight.Bold))
            append("${next.points} pontos")
            pop()
            append(" = mais $extraDays dias")
        }
        // The progress reads as month points over the next goal's points, for example pointsMonth
        // 120 against a goal of 200 gives "120/200". It is not clamped, so it can read past the
        // goal.
        val t2 = "${current.pointsMonth}/${next.points}"
        return t1 to t2
    }
    return null
}
