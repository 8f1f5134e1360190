/*
 * Renders the premium purchase screen from the PremiumViewModel's UI state as one of four bodies:
 * a success confirmation, a Pix checkout with QR code and copyable code, a VIP status page, or the
 * plan picker with a pinned pay footer. PremiumScreen collects uiStateFlow and hands every user
 * action back to the view model as a callback, so the private composables keep no business state.
 * The only local state is the sheetOpen flag, scroll states and the checkout's snackbar host. The
 * branch order in PremiumScreen sets precedence: success beats an open charge, which beats VIP
 * status, with the plan list as the fallback.
 */
package app.ui.premium

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.miritro.app.models.PremiumPlanDetail
import app.R
import app.auth.PixCharge
import app.icons.IconCatalog
import app.icons.StrokeIcons
import app.theme.MiritroPalette
import app.ui.components.AppLogo
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.QrCodeImage
import app.ui.components.StatusTone
import kotlinx.coroutines.launch

/**
 * HighlightColor is a file-wide alias for MiritroPalette.Chip. Accents, spinners, borders and
 * filled buttons on this screen all take their gold from it.
 */
private val HighlightColor = MiritroPalette.Chip

/**
 * Two-stop horizontal gradient painted behind the pay button through its modifier chain. The
 * button's own container is transparent, so this gradient is what shows while the button is
 * enabled.
 */
private val CardBrush = Brush.horizontalGradient(
    colors = listOf(Color(0xFFF7DF9E), Color(0xFFE2B94E)),
)
/**
 * Outline drawn 1dp wide around the pay button, on top of the gradient and clipped to the same
 * rounded shape.
 */
private val BorderColor = Color(0xFFF5DF9C)
/**
 * Content colour for the pay button's label, icon and spinner. The disabled label uses the same
 * colour at 70% alpha.
 */
private val GlowColor = Color(0xFF2C230F)

/**
 * Entry composable for the screen. onRecheckPayment is optional and reaches only the plan footer,
 * as onAfterPlan, where it adds a payment check button while the state reports a pending payment.
 * The view model defaults to the instance scoped by viewModel(), so callers normally supply only
 * the navigation callbacks.
 */
@Composable
fun PremiumScreen(
    onBackClick: () -> Unit,
    onHelpClick: () -> Unit,
    onRecheckPayment: (() -> Unit)? = null,
    viewModel: PremiumViewModel = viewModel(),
) {
    // The delegated state always reads the flow's latest value, so every emission recomposes and
    // can switch the branch chosen below.
    val state by viewModel.uiStateFlow.collectAsState()
    // true once a VIP user chose to look at the plans again
    var sheetOpen by remember { mutableStateOf(false) }

    // The header goes in the topBar slot, and the Scaffold's padding is applied to the content box
    // so that no body is drawn under the header.
    Scaffold(
        topBar = {
            PremiumHeader(
                onBackClick = {
                    if (state.pixCharge != null && !state.success) {
                        // A charge is on screen and not yet paid, so back calls cancelCheckout
                        // instead of navigating. Once success is true this branch no longer
                        // matches, and back falls through to the checks below.
                        viewModel.cancelCheckout()
                    } else if (sheetOpen) {
                        // Closing the plan view that a VIP user reopened brings back
                        // VipStatusContent, because the isVip branch below matches again once
                        // sheetOpen is false.
                        sheetOpen = false
                    } else {
                        // The caller's navigation runs only when no unpaid charge is shown and no
                        // reopened plan view is open.
                        onBackClick()
                    }
                },
                onHelpClick = onHelpClick,
            )
        },
        containerColor = MiritroPalette.Background,
    ) { padding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .background(MiritroPalette.Background),
        ) {
            // The first matching branch wins. For example, success = true with a pixCharge still
            // set shows SuccessContent. isVip = true with no charge and sheetOpen = false shows
            // VipStatusContent. Everything else, including a VIP user after tapping "Ver planos",
            // gets PlansContent, whose retry and recheck actions call resumePayment.
            when {
                // Continuing from success goes straight to the caller's onBackClick; nothing on
                // the view model is called first.
                state.success -> SuccessContent(state = state, onBack = { onBackClick() })
                // The branch condition is what makes the non-null assertion hold. The checkout's
                // own cancel and retry buttons call leaveCheckout, while the header's back button
                // calls cancelCheckout.
                state.pixCharge != null -> CheckoutContent(
                    charge = state.pixCharge!!,
                    error = state.checkoutError,
                    paymentNotFound = state.paymentNotFound,
                    onCheckPayment = { viewModel.checkPayment() },
                    onCancel = { viewModel.leaveCheckout() },
                )
                // VipStatusContent's onBack is wired to its "Ver planos" button. Setting sheetOpen
                // makes this branch fail, so the else branch renders plans for the VIP user.
                state.isVip && !sheetOpen -> VipStatusContent(state = state, onBack = { sheetOpen = true })
                else -> PlansContent(
                    state = state,
                    onSelect = { code -> viewModel.selectPlan(code) },
                    onCategory = { cat -> viewModel.filterPlansByCategory(cat) },
                    onStartPix = { viewModel.submitPayment() },
                    onAffiliateCode = { code -> viewModel.applyPromoCode(code) },
                    onRecheck = { viewModel.resumePayment() },
                    onAfterPlan = onRecheckPayment,
                )
            }
        }
    }
}

/**
 * Fixed-height header with back on the left, info on the right and the logo centred. The three
 * children are aligned inside one Box rather than a Row, so the logo stays centred whatever width
 * the buttons take.
 */
@Composable
private fun PremiumHeader(onBackClick: () -> Unit, onHelpClick: () -> Unit) {
    // The outer box carries both the header colour and the status-bar inset. The colour therefore
    // extends behind the status bar, while the inner 60dp bar starts below it.
    Box(
        Modifier
            .fillMaxWidth()
            .background(MiritroPalette.Header)
            .statusBarsPadding(),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(horizontal = 6.dp),
        ) {
            // The explicit 44dp size gives the icon button the same touch target on both sides.
            IconButton(
                onClick = onBackClick,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(44.dp),
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Voltar",
                    tint = MiritroPalette.Content,
                )
            }
            AppLogo(Modifier.align(Alignment.Center), 46.dp)
            IconButton(
                onClick = onHelpClick,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(44.dp),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = "Ajuda",
                    tint = MiritroPalette.Content,
                )
            }
        }
    }
}

/**
 * Stacks a scrolling content column over a PixFooter that is always shown. weight(1f) gives the
 * scrolling part all the height left once the footer is measured, which keeps the footer pinned at
 * the bottom whatever the list's state.
 */
@Composable
private fun PlansContent(
    state: PremiumUiState,
    onSelect: (String) -> Unit,
    onCategory: (String) -> Unit,
    onStartPix: () -> Unit,
    onAffiliateCode: (String) -> Unit,
    onRecheck: () -> Unit,
    onAfterPlan: (() -> Unit)?,
) {
    // The selected plan is read once and shared, so the summary card and the footer button always
    // describe the same plan.
    val sel = state.selectedPlan

    Column(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(top = 18.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The first-purchase banner sits outside the loading, error and empty checks below. It
            // is shown whenever the state has such a plan, even while the list is still loading.
            val first = state.remoteFirstPurchasePlan
            if (first != null) {
                // The banner's label is the first badge, or null when there are no badges. It
                // counts as selected when its code equals selectedPlanCode.
                FirstPurchaseBanner(
                    detail = first,
                    label = state.badges.firstOrNull(),
                    selected = first.code == state.selectedPlanCode,
                    onClick = {
                        val code = first.code
                        if (code != null) {
                            // Selection needs a code. A first-purchase detail with a null code
                            // still renders, but tapping it does nothing.
                            onSelect(code)
                        }
                    },
                )
            }

            PlanBadges(state.badges)

            // Loading and error screens appear only while there is nothing to list. For example, a
            // reload with isLoadingPlans = true and three filtered plans already present goes to
            // the else branch and keeps the list on screen. The same reload with zero filtered
            // plans shows the skeleton instead.
            when {
                state.isLoadingPlans && state.filteredPlans.isEmpty() -> {
                    PlansSkeleton()
                }
                // An error is shown only when the filtered list is empty, and its retry calls
                // resumePayment through onRecheck.
                state.plansError != null && state.filteredPlans.isEmpty() -> {
                    PlansMessage(
                        message = state.plansError,
                        onRetry = onRecheck,
                        retryable = true,
                    )
                }
                // Not loading, no error and still no plans. The fixed message goes to the
                // non-retryable style, which still offers the same retry action.
                state.filteredPlans.isEmpty() -> {
                    PlansMessage(
                        message = "Os planos voltam em instantes. Tente de novo daqui a pouco.",
                        onRetry = onRecheck,
                        retryable = false,
                    )
                }
                else -> {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The chips get the full allPlans list along with the current
                        // categoryFilter. A chip tap goes to filterPlansByCategory in the view
                        // model rather than filtering here.
                        PlanFilterChips(
                            category = state.categoryFilter,
                            plans = state.allPlans,
                            onCategory = onCategory,
                        )
                        // The carousel shows state.plans and reports taps through onSelect, the
                        // same selectPlan path the first-purchase banner uses.
                        PlanCarousel(
                            plans = state.plans,
                            selectedCode = state.selectedPlanCode,
                            onSelect = onSelect,
                        )
                    }

                    // The summary card appears only once some plan is selected.
                    if (sel != null) {
                        PlanSummary(detail = sel)
                    }

                    // The affiliate field lives in the else branch, so it is hidden while plans
                    // load, fail or are empty.
                    AffiliateField(
                        state = state,
                        onCode = onAffiliateCode,
                    )
                }
            }
        }

        // The footer sits outside the scrolling column, so its pay button is visible in every list
        // state. It stays disabled until a plan with a code is selected. The recheck callback is
        // passed only when the caller supplied onRecheckPayment and the state has a pending
        // payment; otherwise null hides that button.
        PixFooter(
            plan = sel,
            isCreating = state.isCreating,
            checkoutError = state.checkoutError,
            onPay = onStartPix,
            onRecheck = if (onAfterPlan != null && state.hasPendingPayment) onAfterPlan else null,
        )
    }
}

/**
 * Shows one message box for the plan area. retryable picks the error style over the empty style.
 * Both use the same retry label and callback, and fillScreen = false lets them sit inside the
 * scrolling column instead of taking the whole screen.
 */
@Composable
private fun PlansMessage(message: String, onRetry: () -> Unit, retryable: Boolean) {
    if (retryable) {
        ErrorState(
            title = "Não deu para carregar os planos",
            message = message,
            buttonLabel = stringResource(R.string.premium_retry),
            onAction = onRetry,
            fillScreen = false,
        )
    } else {
        EmptyState(
            icon = IconCatalog.Premium,
            title = "Nenhum plano disponível agora",
            message = message,
            tone = StatusTone.Vip,
            buttonLabel = stringResource(R.string.premium_retry),
            onAction = onRetry,
            fillScreen = false,
        )
    }
}

/**
 * Bottom bar of the plan picker: a 1dp divider, then the pay button, an optional error line, an
 * optional payment-check button and a fixed one-time-payment note. Tapping the button calls onPay,
 * which PremiumScreen maps to submitPayment.
 */
@Composable
private fun PixFooter(
    plan: PremiumPlanDetail?,
    isCreating: Boolean,
    checkoutError: String?,
    onPay: () -> Unit,
    onRecheck: (() -> Unit)?,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(MiritroPalette.Background),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(MiritroPalette.Divider),
        )
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One shape is shared by clip, border and the Button's own shape, so the gradient, the
            // outline and the press ripple all follow the same corners.
            val shape = RoundedCornerShape(12.dp)
            // The modifier chain clips, paints the gradient and then the border before the Button
            // draws its transparent container, which leaves the gradient visible. The button is
            // enabled only with a selected plan that has a code and no charge being created. When
            // disabled, the translucent disabledContainerColor is drawn over the gradient.
            Button(
                onClick = onPay,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(shape)
                    .background(CardBrush)
                    .border(1.dp, BorderColor, shape),
                enabled = plan?.code != null && !isCreating,
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = GlowColor,
                    disabledContainerColor = HighlightColor.copy(alpha = 0.4f),
                    disabledContentColor = GlowColor.copy(alpha = 0.7f),
                ),
            ) {
                // While a charge is being created, a spinner replaces the icon and label inside
                // the same button, so its size does not change.
                if (isCreating) {
                    CircularProgressIndicator(
                        Modifier.size(20.dp),
                        color = GlowColor,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(PixIcon, contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(10.dp))
                    // With no plan selected, the label asks the user to choose one instead of
                    // showing a price.
                    Text(
                        plan?.let { "Pagar ${formatPlanPrice(it)} com Pix" } ?: "Escolha um plano",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
            // The checkout error is shown here on the plan screen too. The same state field is
            // also passed to CheckoutContent.
            checkoutError?.let { error ->
                Text(
                    error,
                    Modifier.fillMaxWidth(),
                    color = MiritroPalette.Error,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
            // The payment-check button exists only when PlansContent passed a non-null callback,
            // which needs both a caller-supplied onRecheckPayment and a pending payment.
            if (onRecheck != null) {
                TextButton(
                    onClick = onRecheck,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                ) {
                    Text("Verificar pagamento")
                }
            }
            Text(
                "Pagamento único · não renova sozinho",
                Modifier.fillMaxWidth(),
                color = MiritroPalette.TextSecondary,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Shows an open Pix charge: an optional notice, the amount, the QR code and a copyable code. Below
 * them is exactly one status block. An error (retry calls onCancel) takes precedence over
 * paymentNotFound (check again or cancel), and the default is a waiting spinner with cancel. A
 * snackbar host overlays the bottom of the box to confirm copies.
 */
@Composable
private fun CheckoutContent(
    charge: PixCharge,
    error: String?,
    paymentNotFound: Boolean,
    onCheckPayment: () -> Unit,
    onCancel: () -> Unit,
) {
    val scrollState = rememberScrollState()
    val clipboard = LocalClipboardManager.current
    // showSnackbar suspends, so it must be launched from a coroutine scope. This scope is tied to
    // the composition and is cancelled when the checkout leaves the screen.
    val scope = rememberCoroutineScope()
    // remember keeps one host across recompositions, so a snackbar already on screen survives
    // state updates.
    val snackbarHostState = remember { SnackbarHostState() }
    // stringResource is composable and cannot be called inside the onClick lambda, so the copied
    // message is resolved here during composition and captured by the click handler.
    val copiedMessage = stringResource(R.string.premium_pix_copied)
    val amount = formatAmount(charge.amount)

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(22.dp)
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The tinted notice box and its spacer are added only when the charge asks for it.
            if (charge.showNotice) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF2E2A12), RoundedCornerShape(10.dp))
                        .padding(12.dp),
                ) {
                    Text(
                        stringResource(R.string.premium_pix_notice),
                        Modifier.fillMaxWidth(),
                        color = HighlightColor,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                Spacer(Modifier.height(16.dp))
            }
            Text(
                stringResource(R.string.premium_pix_title),
                color = MiritroPalette.Content,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.premium_pix_subtitle),
                color = MiritroPalette.TextSecondary,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                amount,
                color = HighlightColor,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(18.dp))
            // The white rounded backing with 14dp padding keeps the QR code on a light field
            // against the dark screen, which scanners rely on for contrast.
            Box(
                Modifier
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Copying pixCode into a local lets Kotlin smart-cast it to non-null for the
                // QrCodeImage call.
                val qrCode = charge.pixCode
                if (qrCode != null) {
                    QrCodeImage(qrCode, 560, Modifier.size(220.dp))
                } else {
                    // The placeholder takes the same 220dp footprint as the QR image, so the
                    // layout below does not jump when no code is available.
                    Box(Modifier.size(220.dp), contentAlignment = Alignment.Center) {
                        Text(
                            stringResource(R.string.premium_pix_qr_unavailable),
                            color = Color.Gray,
                        )
                    }
                }
            }
            Spacer(Modifier.height(18.dp))
            // The label, code preview and copy button are all left out when the charge has no
            // code. Only the QR placeholder above shows that case.
            charge.pixCode?.let { code ->
                Text(
                    stringResource(R.string.premium_pix_code_label),
                    Modifier.fillMaxWidth(),
                    color = MiritroPalette.TextMuted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(6.dp))
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(MiritroPalette.Surface, RoundedCornerShape(10.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(10.dp))
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The preview is cut to one line with an ellipsis, but the copy button below
                    // puts the full code string on the clipboard.
                    Text(
                        code,
                        Modifier.weight(1f),
                        color = MiritroPalette.TextSecondary,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.height(10.dp))
                // The click writes the whole code to the clipboard first, then queues the
                // confirmation snackbar through the scope.
                Button(
                    onClick = {
                        clipboard.setText(AnnotatedString(code))
                        scope.launch { snackbarHostState.showSnackbar(copiedMessage) }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = HighlightColor,
                        contentColor = Color(0xFF2A1F00),
                    ),
                ) {
                    Text("Copiar código")
                }
            }
            Spacer(Modifier.height(22.dp))
            // An error takes precedence over paymentNotFound. Its "Tentar novamente" button calls
            // onCancel, which PremiumScreen maps to leaveCheckout, not to a new payment check.
            if (error != null) {
                Text(
                    error,
                    color = MiritroPalette.Error,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = onCancel,
                    colors = ButtonDefaults.buttonColors(containerColor = MiritroPalette.SurfaceRaised),
                ) {
                    Text("Tentar novamente")
                }
            } else if (paymentNotFound) {
                // Shown after a check that found no payment. "Verificar novamente" calls
                // onCheckPayment, and "Cancelar" calls the same onCancel as the error branch.
                Text(
                    "Ainda não identificamos seu pagamento",
                    color = MiritroPalette.Content,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "Se você já pagou, pode levar alguns minutos. Toque em verificar novamente.",
                    color = MiritroPalette.TextSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 17.sp,
                )
                Spacer(Modifier.height(14.dp))
                Button(
                    onClick = onCheckPayment,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = HighlightColor,
                        contentColor = Color(0xFF2A1F00),
                    ),
                ) {
                    Text("Verificar novamente")
                }
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = onCancel) {
                    Text("Cancelar")
                }
            } else {
                // Default state with no error and no not-found result: a spinner and waiting text,
                // with only a cancel action offered.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        Modifier.size(20.dp),
                        color = HighlightColor,
                        strokeWidth = 2.5.dp,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        stringResource(R.string.premium_pix_waiting),
                        color = MiritroPalette.TextMuted,
                        fontSize = 14.sp,
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(R.string.premium_pix_waiting_hint),
                    color = MiritroPalette.TextSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(14.dp))
                TextButton(onClick = onCancel) {
                    Text("Cancelar")
                }
            }
        }
        // The host is placed after the scrolling column inside the Box, so snackbars draw on top
        // of the content, anchored above the navigation bar.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(horizontal = 22.dp, vertical = 12.dp),
            snackbar = { data -> Snackbar(data) },
        )
    }
}

/**
 * Centred confirmation after payment. If vipUntil is set, it is shown in a chip through
 * formatDate. "Continuar" calls onBack, which PremiumScreen maps directly to the caller's
 * onBackClick.
 */
@Composable
private fun SuccessContent(state: PremiumUiState, onBack: () -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(28.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(96.dp)
                .background(MiritroPalette.Success.copy(alpha = 0.15f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                StrokeIcons.Check,
                contentDescription = null,
                modifier = Modifier.size(60.dp),
                tint = MiritroPalette.Success,
            )
        }
        Spacer(Modifier.height(20.dp))
        Text(
            stringResource(R.string.premium_success_title),
            color = MiritroPalette.Content,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.premium_success_message),
            color = MiritroPalette.TextMuted,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp,
        )
        // With no vipUntil, both the spacer and the chip are skipped, so the layout closes up
        // without leaving a gap.
        state.vipUntil?.let { until ->
            Spacer(Modifier.height(14.dp))
            Box(
                Modifier
                    .background(MiritroPalette.Surface, RoundedCornerShape(10.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                Text(
                    stringResource(R.string.premium_vip_until, formatDate(until)),
                    color = HighlightColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Spacer(Modifier.height(28.dp))
        Button(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = HighlightColor,
                contentColor = Color(0xFF2A1F00),
            ),
        ) {
            Text("Continuar")
        }
    }
}

/**
 * Page for a user who is already VIP. A header block shows an icon, title and optional plan name,
 * followed by a status card, four fixed benefit rows and a "Ver planos" button. That button's
 * onBack sets sheetOpen in PremiumScreen, which swaps this page for the plan list.
 */
@Composable
private fun VipStatusContent(state: PremiumUiState, onBack: () -> Unit) {
    val scrollState = rememberScrollState()
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .navigationBarsPadding(),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .background(MiritroPalette.Surface)
                .border(
                    1.dp,
                    HighlightColor.copy(alpha = 0.28f),
                    RoundedCornerShape(18.dp),
                )
                .padding(28.dp),
        ) {
            Column(
                Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier
                        .size(64.dp)
                        .background(HighlightColor.copy(alpha = 0.14f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        StrokeIcons.Vip,
                        contentDescription = null,
                        modifier = Modifier.size(38.dp),
                        tint = HighlightColor,
                    )
                }
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.premium_vip_title),
                    color = MiritroPalette.Content,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The plan-name line and its 2dp spacer are added only when the state has a name.
                state.vipPlanName?.let {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        it,
                        color = MiritroPalette.TextSecondary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        Spacer(Modifier.height(20.dp))
        Column(Modifier.padding(horizontal = 22.dp)) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = MiritroPalette.Surface),
            ) {
                Column(Modifier.padding(18.dp)) {
                    val days = state.vipDaysLeft
                    // Picks one status line. For example, vipDaysLeft = 3 gives the days-left
                    // plural with quantity 3. 0 also takes this branch. A negative or null count
                    // falls back to the vipUntil date when present, and otherwise to the generic
                    // active text.
                    val status = when {
                        // In pluralStringResource, the first days selects the plural form and the
                        // second is the format argument inserted into that form.
                        days != null && days >= 0 ->
                            pluralStringResource(R.plurals.premium_vip_days_left, days, days)
                        state.vipUntil != null ->
                            stringResource(R.string.premium_vip_until, formatDate(state.vipUntil))
                        else -> stringResource(R.string.premium_vip_active)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            StrokeIcons.Check,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = MiritroPalette.Success,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            status,
                            color = MiritroPalette.Content,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
            Spacer(Modifier.height(18.dp))
            // The benefit rows come from fixed string resources and do not depend on the user's
            // plan.
            BenefitRow(
                StrokeIcons.Badge,
                stringResource(R.string.premium_benefit_badge_title),
                stringResource(R.string.premium_benefit_badge_text),
            )
            BenefitRow(
                StrokeIcons.NoAds,
                stringResource(R.string.premium_benefit_no_ads_title),
                stringResource(R.string.premium_benefit_no_ads_text),
            )
            BenefitRow(
                StrokeIcons.Devices,
                stringResource(R.string.premium_benefit_devices_title),
                stringResource(R.string.premium_benefit_devices_text),
            )
            BenefitRow(
                StrokeIcons.Catalog,
                stringResource(R.string.premium_benefit_catalog_title),
                stringResource(R.string.premium_benefit_catalog_text),
            )
            Spacer(Modifier.height(22.dp))
            // Despite the parameter name, this button opens the plan list rather than navigating
            // away, because PremiumScreen passes a lambda that sets sheetOpen.
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.5.dp, HighlightColor),
            ) {
                Text("Ver planos")
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * One benefit line: an icon in a tinted 38dp circle, with the title stacked over a smaller
 * subtitle.
 */
@Composable
private fun BenefitRow(icon: ImageVector, title: String, subtitle: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(38.dp)
                .background(HighlightColor.copy(alpha = 0.14f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = HighlightColor,
            )
        }
        Spacer(Modifier.width(14.dp))
        Column {
            Text(
                title,
                color = MiritroPalette.Content,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                subtitle,
                color = MiritroPalette.TextSecondary,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * Affiliate code input driven entirely by state. Each keystroke goes to onCode, which maps to
 * applyPromoCode, and the field shows state.affiliateCode. Typed text therefore appears only once
 * the view model writes it back into the state.
 */
@Composable
private fun AffiliateField(
    state: PremiumUiState,
    onCode: (String) -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        val code = state.affiliateCode
        val shape = RoundedCornerShape(12.dp)
        // The leading tag icon turns to the success colour once the code is valid. The trailing
        // slot shows a spinner while checking, a check mark when valid, and nothing otherwise.
        OutlinedTextField(
            value = code,
            onValueChange = onCode,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Código de afiliado") },
            placeholder = { Text("Opcional") },
            leadingIcon = {
                Icon(
                    StrokeIcons.Tag,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (state.isAffiliateValid) MiritroPalette.Success else MiritroPalette.TextSecondary,
                )
            },
            trailingIcon = {
                when {
                    // Checking is tested first, so a spinner replaces the check mark whenever a
                    // new check is in progress, even if the previous code was valid.
                    state.isAffiliateChecking -> CircularProgressIndicator(
                        Modifier.size(18.dp),
                        color = HighlightColor,
                        strokeWidth = 2.dp,
                    )
                    state.isAffiliateValid -> Icon(
                        StrokeIcons.Check,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = MiritroPalette.Success,
                    )
                    else -> {}
                }
            },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            singleLine = true,
            shape = shape,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = MiritroPalette.Content,
                unfocusedTextColor = MiritroPalette.Content,
                cursorColor = HighlightColor,
                focusedBorderColor = HighlightColor,
                unfocusedBorderColor = MiritroPalette.Divider,
                focusedLabelColor = HighlightColor,
                unfocusedLabelColor = MiritroPalette.TextSecondary,
            ),
        )
        val name = state.affiliateName
        // Chooses the message under the field. For example, a valid code with a non-blank name
        // gets the named message. A valid code with a blank name gets the plain valid text. A
        // checked, invalid 3-character code shows nothing, while the same at 4 or more characters
        // shows the invalid text in the secondary colour.
        val feedback: Pair<String, Color>? = when {
            state.isAffiliateValid && !name.isNullOrBlank() ->
                stringResource(R.string.premium_affiliate_valid_named, name) to MiritroPalette.Success
            state.isAffiliateValid ->
                stringResource(R.string.premium_affiliate_valid) to MiritroPalette.Success
            state.isAffiliateChecked && state.affiliateCode.length >= 4 ->
                stringResource(R.string.premium_affiliate_invalid) to MiritroPalette.TextSecondary
            else -> null
        }
        // The pair is destructured into message and colour, and when feedback is null the spacer
        // is skipped as well.
        feedback?.let { (message, color) ->
            Spacer(Modifier.height(6.dp))
            Text(
                message,
                color = color,
                fontSize = 12.sp,
            )
        }
    }
}

// Turns "yyyy-MM-dd..." into "dd/MM/yyyy"; otherwise shows the first 10 characters.
private fun formatDate(value: String): String =
    runCatching {
        // take(10) drops anything after the date part before splitting. For example, "abcd-ef-gh
        // rest" becomes "abcd-ef-gh", splits into three pieces and is returned as "gh/ef/abcd".
        val parts = value.take(10).split("-")
        // Any other number of pieces, such as a value with no dashes, returns the first ten
        // characters unchanged. runCatching yields the same fallback if the block throws.
        if (parts.size == 3) {
            "${parts[2]}/${parts[1]}/${parts[0]}"
        } else {
            value.take(10)
        }
    }.getOrDefault(value.take(10))
