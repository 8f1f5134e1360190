/*
 * Turns a horizontal drag that starts in a narrow strip at the leading screen edge into predictive
 * back events on an OnBackPressedDispatcher. edgeSwipeBack installs a SwipeBackHandler, which
 * checks the down point, the enabled flag, canGoBack and the dispatcher's callbacks before
 * tracking a gesture. Once the drag is clearly horizontal, it dispatches back-started, then
 * progress on each move. On release it calls onBackPressed or cancels. Layout direction picks the
 * left or right edge, and rememberSystemOwnsBackEdge reports whether the system reserves gesture
 * insets on that same edge.
 */
package app.ui.navigation

import androidx.activity.BackEventCompat
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Holds route templates with their placeholders, so a membership check matches only the template
 * string; a filled route such as details/movie/42 is not in the set.
 */
val swipeBackRoutes = setOf(
    "details/{type}/{id}", "search", "profile", "settings",
    "devices", "help", "account-status",
    "notifications", "news", "chat", "chat/{id}/{title}",
    "community/post/{id}", "community/user/{id}", "community/ai-bot",
    "creator-vip", "creator-vip/missions", "creator-vip/ranking", "creator-vip/how",
    "comments/{type}/{id}/{title}/{poster}",
    "shots/series/{seriesId}",
    "shots-catalog",
    "trending", "releases",
    "continue-watching", "new-episodes",
    "animes", "doramas", "novelas",
    "genre/{id}?title={title}&type={type}&count={count}",
    "forgot-password", "reset-password/{email}"
)

fun isPlayerOrShotsRoute(route: String?): Boolean {
    // Any route containing player matches, such as player-session/abc; shots matches only exactly,
    // and the series play route matches only in its template form, not with real ids.
    return route != null && (route.contains("player") || route == "shots" || route == "shots/series/{seriesId}/play/{startId}")
}

private val EDGE_WIDTH = 24.dp
/**
 * Converted to px and compared with release velocity in px per second: a forward fling at least
 * this fast commits.
 */
private val MAX_DRAG_DISTANCE = 900.dp
/**
 * Also compared as a velocity: a backward fling faster than this cancels even a drag past 30
 * percent.
 */
private val SETTLE_DISTANCE = 500.dp

private fun pointInsideWindowOf(
    start: PointerInputChange,
    direction: Float,
    width: Float,
    currentX: Float
): Float {
    // Signed fraction of the width travelled since the down point, positive toward the commit
    // side. Example: width 1000, LTR start 10, current 310 gives 0.3; RTL start 990, current 690
    // also gives 0.3. It is not clamped here.
    return direction * (currentX - start.position.x) / width
}

// Inverts the easing curve by bisection: finds the input whose eased value matches the target.
private fun solveBezierProgress(targetProgress: Float): Float {
    var low = 0f
    var high = 1f
    val target = targetProgress.coerceIn(0f, 1f)
    // Clamping maps backward drags to 0 and drags past full width to 1. Eighteen halvings narrow
    // the interval to about 0.000004, and this finds the right input only if the called curve
    // rises with its argument.
    repeat(18) {
        val mid = (low + high) / 2f
        val curveValue = x.h0_2.d().a(mid)
        if (curveValue < target) low = mid else high = mid
    }
    return (low + high) / 2f
}

/**
 * enabled and canGoBack are State holders read at each new down. The remembered handler therefore
 * sees their latest values without restarting pointer input.
 */
private class SwipeBackHandler(
    private val reverse: Boolean,
    private val controller: OnBackPressedDispatcher,
    private val enabled: State<Boolean>,
    private val canGoBack: State<() -> Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val edgeWidthPx = EDGE_WIDTH.toPx()
        val maxDragPx = MAX_DRAG_DISTANCE.toPx()
        val settleDistancePx = SETTLE_DISTANCE.toPx()
        val direction = if (reverse) -1f else 1f
        val touchSlop = viewConfiguration.touchSlop
        val swipeEdge = if (reverse) BackEventCompat.EDGE_RIGHT else BackEventCompat.EDGE_LEFT

        awaitEachGesture {
            // On the Initial pass this handler sees each event before descendants do. Once a swipe
            // starts, it can consume moves before a scrolling child claims them.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            if (!enabled.value) return@awaitEachGesture
            val containerWidth = size.width.toFloat()
            if (containerWidth <= 0f) return@awaitEachGesture

            val startX = down.position.x
            // Example with a 72px edge (24dp at density 3): an LTR down at x 50 qualifies. An RTL
            // down at x 1020 in width 1080 is 60px from the right and qualifies.
            val isAtEdge = if (reverse) containerWidth - startX <= edgeWidthPx else startX <= edgeWidthPx
            if (!isAtEdge) return@awaitEachGesture

            val canNavigateBack = canGoBack.value.invoke()
            // Each early return ends only this gesture without consuming anything, so other
            // handlers keep the touch.
            if (!canNavigateBack || !controller.hasEnabledCallbacks()) return@awaitEachGesture

            val pointerId = down.id
            var totalX = 0f
            var totalY = 0f
            var lastX = startX
            var lastY = down.position.y
            var swipeStarted = false
            var swipeFinished = false
            val velocityTracker = VelocityTracker()
            velocityTracker.addPosition(down.uptimeMillis, down.position)

            try {
                while (true) {
                    val event = awaitPointerEvent(pass = PointerEventPass.Initial)
                    // A second finger ends the gesture
                    if (event.changes.count { it.pressed } > 1) break
                    val change = event.changes.firstOrNull { it.id == pointerId } ?: break

                    if (!change.pressed) {
                        if (swipeStarted) {
                            change.consume()
                            val velocityX = velocityTracker.calculateVelocity().x * direction
                            val dragFraction = (change.position.x - down.position.x) * direction / containerWidth
                            // Velocity is in px per second, and after the sign flip a positive
                            // value points toward commit. Example at density 3, width 1080,
                            // thresholds 2700 and 1500: a 400px drag (0.37) released at -1000
                            // commits, but at -2000 cancels. A 100px drag flung forward at 3000
                            // commits.
                            val shouldCommit = (velocityX >= maxDragPx && dragFraction > 0f) ||
                                (dragFraction >= 0.3f && velocityX > -settleDistancePx)
                            // Set before dispatching so the finally block does not send a second
                            // cancel.
                            swipeFinished = true
                            if (shouldCommit) {
                                controller.onBackPressed()
                            } else {
                                controller.dispatchOnBackCancelled()
                            }
                        }
                        break
                    }

                    velocityTracker.addPosition(change.uptimeMillis, change.position)
                    lastX = change.position.x
                    lastY = change.position.y

                    if (!swipeStarted) {
                        if (change.isConsumed) break
                        val delta = change.positionChange()
                        totalX += delta.x * direction
                        totalY += delta.y

                        // A mostly vertical or backward drag is not a back swipe
                        if (abs(totalY) > touchSlop && abs(totalY) >= abs(totalX)) break
                        if (totalX < -touchSlop) break

                        // Example with slop 24: totals x 30, y 20 start the swipe. With x 30, y 26
                        // the vertical check passes, but 30 > 31.2 fails, so tracking continues.
                        if (totalX > touchSlop && totalX > abs(totalY) * 1.2f) {
                            change.consume()
                            // Started is sent at progress 0, followed at once by progress for the
                            // current position, which already includes the slop distance.
                            controller.dispatchOnBackStarted(
                                BackEventCompat(
                                    touchX = lastX,
                                    touchY = lastY,
                                    progress = 0f,
                                    swipeEdge = swipeEdge
                                )
                            )
                            controller.dispatchOnBackProgressed(
                                BackEventCompat(
                                    touchX = lastX,
                                    touchY = lastY,
                                    progress = solveBezierProgress(pointInsideWindowOf(down, direction, containerWidth, lastX)),
                                    swipeEdge = swipeEdge
                                )
                            )
                            swipeStarted = true
                        }
                        continue
                    }

                    change.consume()

                    var progress = pointInsideWindowOf(down, direction, containerWidth, lastX)
                    progress = solveBezierProgress(progress)

                    controller.dispatchOnBackProgressed(
                        BackEventCompat(
                            touchX = lastX,
                            touchY = lastY,
                            progress = progress,
                            swipeEdge = swipeEdge
                        )
                    )
                }
            } finally {
                // A started swipe that was neither committed nor cancelled is cancelled here
                if (swipeStarted && !swipeFinished) {
                    // This also runs when the coroutine is cancelled, as when pointerInput
                    // restarts with new keys.
                    controller.dispatchOnBackCancelled()
                }
            }
        }
    }
}

fun Modifier.edgeSwipeBack(
    enabled: Boolean,
    swipeBack: OnBackPressedDispatcher?,
    canGoBack: () -> Boolean
): Modifier = composed {
    val enabledState = rememberUpdatedState(enabled && swipeBack != null)
    val canGoBackState = rememberUpdatedState(canGoBack)
    val layoutDirection = LocalLayoutDirection.current
    val reverse = layoutDirection == LayoutDirection.Rtl
    if (swipeBack == null) return@composed this
    // The State objects keep their identity, so the handler is rebuilt only when direction or
    // dispatcher changes. A new handler restarts pointerInput.
    val handler = remember(reverse, enabledState, canGoBackState, swipeBack) {
        SwipeBackHandler(reverse, swipeBack, enabledState, canGoBackState)
    }
    this.pointerInput(swipeBack, reverse, handler)
}

@Composable
fun rememberSystemOwnsBackEdge(): Boolean {
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val systemGestures = WindowInsets.systemGestures
    val edgePx = with(density) {
        if (layoutDirection == LayoutDirection.Rtl)
            systemGestures.getRight(this, layoutDirection)
        else
            systemGestures.getLeft(this, layoutDirection)
    }
    // A positive system gesture inset on the leading edge means the system reserves that edge for
    // its own gestures.
    return edgePx > 0
}
