/*
 * Shows a splash image sized to a 9:16 box with an animated progress bar and percentage drawn on
 * top, then calls onFinish. While the bar animates, a child coroutine initialises MiritroEngine,
 * syncs its domains and prefetches home content, ignoring any exception. The bar, the percentage
 * text and the timing all read the single progressAnim value. The 0-to-1 animation plus a 250 ms
 * pause sets how long the splash lasts, independent of the prefetch.
 */
package com.miritro.app.ui.splash

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.R
import com.miritro.app.data.scraper.fetchLiveHomeContent
import com.miritro.app.data.scraper.syncDynamicScraperDomains
import com.miritro.app.ui.theme.CinemaBlack
import com.miritro.app.ui.theme.MiritroRed
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller's onFinish runs once, after the animation and trailing delay finish, whether or not
 * the prefetch has completed.
 */
@Composable
fun SplashScreen(onFinish: () -> Unit) {
    // Captured here because the engine calls inside LaunchedEffect cannot read composition locals.
    val context = LocalContext.current
    // Held across recompositions so the animation is not reset; it goes from 0f to 1f.
    val progressAnim = remember { Animatable(0f) }

    // The Unit key makes this run once per entry into composition; it is cancelled if the splash
    // leaves composition.
    LaunchedEffect(Unit) {
        // 🚀 PRE-FETCH DATA SILENTLY IN BACKGROUND WITHOUT INTERRUPTING SPLASH TIMER
        launch {
            // Launched as a child of the effect scope, so this work is cancelled with the effect
            // if the splash leaves composition before it ends.
            try {
                // Init runs before the domain sync, and the fetch below runs only when neither of
                // them threw.
                com.miritro.app.data.scraper.MiritroEngine.init(context)
                com.miritro.app.data.scraper.MiritroEngine.syncDynamicScraperDomains(context)
                // Trigger background fetch ONLY if scrappers are success, otherwise just skip it
                try {
                    // Kept in its own try, so a fetch failure is caught here without reaching the
                    // outer handler.
                    com.miritro.app.data.scraper.MiritroEngine.fetchLiveHomeContent()
                } catch (e: Exception) {
                    // Ignore errors here
                }
            } catch (e: Exception) {
                // fail silently
            }
        }

        // Loading bar animates over 2.6 seconds
        progressAnim.animateTo(1f, animationSpec = tween(2600, easing = FastOutSlowInEasing))
        // With the 2600 ms tween, onFinish fires about 2850 ms after the effect starts.
        delay(250L) // Smooth trailing delay before screen transition
        onFinish()
    }

    // For example, a value of 0.456 gives 45, because toInt truncates.
    val currentPercent = (progressAnim.value * 100).toInt().coerceIn(0, 100)

    // Root container: full screen, dark background for letterbox/pillarbox padding if any
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CinemaBlack),
        contentAlignment = Alignment.Center
    ) {
        // Layout based Box containing image at its 9:16 ratio (max fit)
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Dp divided by Dp yields a plain Float ratio.
            val screenAspect = maxWidth / maxHeight
            val assetAspect = 0.5625f // 9:16 width to height

            // For example, a 360x800 dp screen has a ratio of 0.45, so the box is 360x640; an
            // 800x1280 screen has 0.625, so the box is 720x1280.
            val (boxWidth, boxHeight) = if (screenAspect > assetAspect) {
                // Screen is wider than target asset -> pillarbox
                Pair(maxHeight * assetAspect, maxHeight)
            } else {
                // Screen is taller than or as wide as target asset -> letterbox
                Pair(maxWidth, maxWidth / assetAspect)
            }

            // TopStart makes the Row's offsets count from the image's top-left corner, so the
            // overlay scales with the box.
            Box(
                modifier = Modifier.size(boxWidth, boxHeight),
                contentAlignment = Alignment.TopStart
            ) {
                // Draw raw poster image inside correctly dimensioned fitted box
                Image(
                    painter = painterResource(R.drawable.splash_miritro_bg),
                    contentDescription = "MiriTro Splash",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )

                // Percentage Row placement as fractions of the fitted image box

                Row(
                    modifier = Modifier
                        .offset(
                            x = boxWidth * 0.2482639f,
                            y = boxHeight * 0.61816406f
                        )
                        .width(boxWidth - (boxWidth * 0.2482639f) - (boxWidth * 0.08f)),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Progress bar container aligned precisely
                    Box(
                        modifier = Modifier
                            .width(boxWidth * 0.5017361f)
                            .height((boxHeight * 0.01171875f).coerceIn(6.dp, 10.dp))
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0xFF222631)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The fill width tracks the animation fraction. It is clipped again so its
                        // right end is rounded as well. In a 360 dp box the track is about 180.6
                        // dp wide and about 7.5 dp tall, which falls within the 6–10 dp clamp.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(progressAnim.value.coerceIn(0f, 1f))
                                .clip(RoundedCornerShape(6.dp))
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(
                                            Color(0xFFFF2B38),
                                            MiritroRed
                                        )
                                    )
                                )
                        )
                    }
                    
                    // For example, in a 360 dp box the Row is about 241.8 dp wide, leaving about
                    // 51 dp for the text after the track and this spacer.
                    Spacer(modifier = Modifier.width(10.dp))
                    
                    // Because currentPercent is read from the animation value, this text
                    // recomposes on every animation frame along with the bar.
                    Text(
                        text = "$currentPercent%",
                        color = Color(0xFFD4D4DC),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}
