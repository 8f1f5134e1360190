package app.startup.splash

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.clock.StartupFailure
import app.clock.StartupStep
import app.clock.TimeSource
import app.resources.R
import app.theme.BrandPalette
import app.ui.notices.ColorTokens
import app.ui.notices.NoticeIcons
import app.ui.notices.NoticeKit
import com.syrilia.NativeApi
import com.syrilia.NativeBrand
import kotlinx.coroutines.delay

/**
 * Splash de abertura do app.
 *
 *   • Sem falha → logo da marca centralizada e um indicador de progresso discreto
 *     ancorado no rodapé.
 *   • Com falha → [StartupBlockedContent]: logo pequeno, ícone circular, título,
 *     descrição e os botões de ação.
 */
@Composable
fun StartupSplashScreen(
    currentStep: StartupStep,
    failure: StartupFailure? = null,
    retryAction: () -> Unit = {},
) {
    SplashSystemBars()
    Box(
        modifier = Modifier
            .fillMaxSize()
            // Fundo diferente para o estado de falha e para o de carregamento.
            .background(
                if (failure != null) BrandPalette.themeBackground
                else BrandPalette.primaryTextColor
            ),
    ) {
        // A failure always takes precedence over the loading state.
        if (failure != null) {
            StartupBlockedContent(failure = failure, retryAction = retryAction)
        } else {
            // Depois de 6000 ms parado na splash, revela o conteúdo extra do rodapé.
            var fallbackActive by remember { mutableStateOf(false) }
            // This state lives inside the loading branch. If a failure appears and later clears,
            // fallbackActive starts again at false and the 6000 ms count restarts.
            LaunchedEffect(Unit) {
                delay(6_000)
                fallbackActive = true
            }

            // Logo da marca centralizada.
            SplashLogo(modifier = Modifier.align(Alignment.Center))

            // Rodapé: indicador de progresso, discreto.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 56.dp)
                    .padding(horizontal = 36.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(30.dp),
                    color = Color.White,
                    strokeWidth = 3.dp,
                )
                AnimatedVisibility(
                    visible = fallbackActive,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                }
            }
        }
    }
}

/**
 * Logomarca na splash (96dp por padrão), via [NativeBrand.logo].
 */
@Composable
private fun SplashLogo(modifier: Modifier = Modifier) {
    Image(
        painter = NativeBrand.logo(painterResource(R.drawable.ic_brand_logo)),
        contentDescription = NativeApi.text("CineLumes"),
        modifier = modifier.size(96.dp),
    )
}

/**
 * A splash é tela cheia: esconde as barras do sistema enquanto ela vive e as restaura ao sair.
 * As barras só reaparecem de forma transitória ao deslizar.
 */
@Composable
private fun SplashSystemBars() {
    // Without an Activity in the context chain, the bars are left untouched.
    val activity = LocalContext.current.findActivity() ?: return
    // Keyed on the activity. onDispose shows the bars again when the splash leaves composition.
    DisposableEffect(activity) {
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        // Set before hiding, so a swipe brings the bars back only temporarily.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
        onDispose {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}

/**
 * Estado bloqueado.
 *
 *   • **Erro de data/hora** ([TimeSource.Clock] ou quando a falha pede ajuste nas
 *     configurações): ícone de relógio, título "Ajuste a data e a hora", botão
 *     "Abrir configurações" e um botão discreto "Tentar de novo". Ao voltar para o
 *     foreground depois de abrir as configurações, a tela tenta de novo sozinha.
 *   • **Demais falhas**: ícone e texto conforme a origem, e um único botão "Tentar de novo".
 */
@Composable
private fun StartupBlockedContent(
    failure: StartupFailure,
    retryAction: () -> Unit,
) {
    val context = LocalContext.current

    // settingsRequired forces the clock path even when kind is Network or anything else.
    val isClockIssue = failure.kind == TimeSource.Clock || failure.settingsRequired

    // Fica ligado só depois que as configurações foram abertas com sucesso; o próximo
    // ON_RESUME desliga e dispara o retry.
    var resumed by remember { mutableStateOf(false) }

    // The observer exists only while the failure is a clock issue. If the failure changes kind,
    // the effect leaves composition and onDispose removes the observer.
    if (isClockIssue) {
        val lifecycleOwner = LocalLifecycleOwner.current
        // rememberUpdatedState evita registrar o observer de novo quando a ação muda.
        val latestRetry = rememberUpdatedState(retryAction)
        // Keyed only on the lifecycle owner. latestRetry is read when the event fires, so a new
        // retryAction is picked up without re-registering.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME && resumed) {
                    // Cleared before the retry so one trip to settings triggers exactly one retry,
                    // even if later resumes follow.
                    resumed = false
                    latestRetry.value()
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
    }

    // The clock check comes first, so a Network failure with settingsRequired shows the clock icon
    // and title.
    val (iconSource, title) = when {
        isClockIssue -> NoticeIcons.noticeClock to "Ajuste a data e a hora"
        failure.kind == TimeSource.Network -> NoticeIcons.noticeWifiOff to "Não conseguimos conectar"
        else -> NoticeIcons.noticeAlertCircle to "Não foi possível abrir o app"
    }
    // A null or blank hint falls back to the default text for the branch.
    val description = failure.hint?.takeIf { it.isNotBlank() } ?: if (isClockIssue) {
        "Ative “data e hora automáticas” nas configurações do aparelho e volte aqui."
    } else {
        "Não foi possível validar esta sessão. Tente de novo."
    }

    // Layout em blocos:
    //   conteúdo rolável → logo pequeno, ícone circular, título e descrição;
    //   rodapé          → os botões de ação.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding(),
    ) {
        // weight(1f) takes the remaining height, which keeps the buttons pinned at the bottom.
        // Long text scrolls inside this column instead of pushing the buttons off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 30.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The outer size(72.dp) constrains the inner size(96.dp) in SplashLogo, so the logo
            // renders at 72dp here.
            SplashLogo(modifier = Modifier.size(72.dp))
            Spacer(Modifier.height(40.dp))
            NoticeKit.TintCircle(
                icon = iconSource,
                colorInfo = ColorTokens.colorInfo,
                size = 80.dp,
                iconSize = 34.dp,
            )
            Spacer(Modifier.height(18.dp))
            Text(
                text = title,
                color = ColorTokens.colorPrimary,
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 26.sp,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = description,
                color = ColorTokens.colorOnSurface,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (isClockIssue) {
                // Abre as configurações e liga o retry automático ao voltar.
                NoticeKit.WhiteButton("Abrir configurações", action = {
                    resumed = openSettingsScreens(context)
                })
                // A manual retry does not arm the automatic retry on resume.
                NoticeKit.QuietButton("Tentar de novo", action = retryAction)
            } else {
                NoticeKit.WhiteButton(
                    label = "Tentar de novo",
                    action = retryAction,
                    trailingArrow = NoticeIcons.noticeRetry,
                )
            }
        }
    }
}

// Tenta abrir as configurações de data/hora e, se falhar, as configurações gerais.
private fun openSettingsScreens(context: Context): Boolean {
    val candidates = listOf(
        Intent(Settings.ACTION_DATE_SETTINGS),
        Intent(Settings.ACTION_SETTINGS),
    )
    // any() stops at the first intent that starts, so the general settings screen is tried only
    // when the date screen throws. If both throw, the result is false and the automatic retry is
    // not armed.
    return candidates.any { intent ->
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
            // Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.isSuccess
    }
}

/**
 * Walks the ContextWrapper chain down to the first Activity, or returns null when there is none.
 */
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
