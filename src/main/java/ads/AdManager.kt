/*
 * Loads and shows ads through registered providers, gated by premium access and a cached ad
 * config. initialize registers providers by name, starts the config load and watches premium
 * state, pausing providers and dropping the config once access is gained. Callers query isReady or
 * canShowInterstitial, preload in background coroutines, then call showAd, which picks the primary
 * or fallback provider that is ready. A shared showing flag keeps one ad on screen at a time. The
 * flag is cleared by the provider callback, by an exception, or by a 90-second watchdog on the
 * main looper.
 */
package ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.util.Log
import android.view.View
import ads.state.PremiumAccessManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AdManager {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the rest; because work runs on IO,
     * early-return onView and onResult calls happen off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Keyed by provider.name, so a later provider with the same name replaces the earlier one.
     */
    private val providers = mutableMapOf<String, AdProvider>()

    /**
     * Set only through compareAndSet in showAd; the watchdog and finish paths clear it.
     */
    private val showing = AtomicBoolean(false)

    /**
     * Set from outside; showAd refuses "app_open" while it is true.
     */
    @Volatile
    private var appOpenShowing = false

    /**
     * preloadAll spaces these by index, starting at 0, 1500 and 3000 ms after the warm-up wait.
     */
    private val preloadPlacements = listOf(
        "app_open",
        "navigation_inter",
        "player_unlock"
    )

    private const val PROVIDERS_WARM_MS = 6000L

    private const val PRELOAD_STAGGER_MS = 1500L

    // Waits until PROVIDERS_WARM_MS have passed since the process started.
    private suspend fun delayUntilWarm() {
        // If the start time cannot be read, elapsed becomes Long.MAX_VALUE and remaining is
        // negative, so there is no wait; a process 2500 ms old waits 3500 ms.
        val elapsed = runCatching {
            SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        }.getOrDefault(Long.MAX_VALUE)
        val remaining = PROVIDERS_WARM_MS - elapsed
        if (remaining > 0) delay(remaining)
    }

    fun initialize(context: Context, vararg providers: AdProvider) {
        val app = context.applicationContext
        providers.forEach { provider ->
            provider.initialize(app)
            AdManager.providers[provider.name] = provider
        }
        scope.launch { AdConfigRepository.loadConfig() }
        PremiumAccessManager.setCallback { preloadAll(app) }

        scope.launch {
            // Seeding with the current state means only a change from no access to access releases
            // providers; if access is already held at startup, the first emission does nothing.
            var hadPremium = PremiumAccessManager.hasPremiumAccess()
            PremiumAccessManager.stateFlow.collect { state ->
                if (state.hasAccess && !hadPremium) {
                    releaseAll()
                    AdConfigRepository.invalidate()
                }
                hadPremium = state.hasAccess
            }
        }
    }

    /**
     * Reads only the cached config and never loads it, so this is false until a load has finished.
     */
    fun isReady(placementId: String): Boolean {
        if (!PremiumAccessManager.shouldShowPaywall()) return false
        val config = AdConfigRepository.getCachedConfig() ?: return false
        if (config.skipAll) return false
        val placement = config.findPlacement(placementId) ?: return false
        return resolveProvider(placement) != null
    }

    /**
     * A missing config or an unready provider starts a preload but still returns false, so a later
     * call may succeed.
     */
    fun canShowInterstitial(context: Context, placementId: String): Boolean {
        if (!PremiumAccessManager.shouldShowPaywall()) return false
        if (showing.get()) return false

        val config = AdConfigRepository.getCachedConfig()
        if (config == null) {
            preload(context, placementId)
            return false
        }
        if (config.skipAll) return false
        val placement = config.findPlacement(placementId) ?: return false
        if (placement.format != "interstitial") return false
        if (!AdFrequencyCap.checkInterstitialLimit(placement, config.settings)) return false
        if (resolveProvider(placement) == null) {
            preload(context, placementId)
            return false
        }
        return true
    }

    fun loadBannerView(context: Context, placementId: String, onView: (View?) -> Unit) {
        if (!PremiumAccessManager.shouldShowPaywall()) {
            onView(null)
            return
        }
        scope.launch {
            delayUntilWarm()
            val config = AdConfigRepository.loadConfig()
            if (config.skipAll) {
                onView(null)
                return@launch
            }

            val placement = config.findPlacement(placementId)
            if (placement == null || placement.format != "banner") {
                onView(null)
                return@launch
            }
            // Primary is tried before fallback.
            val units = listOf(placement.primary) + listOfNotNull(placement.fallback)
                .map { it }

            // Takes the first unit with a non-blank id whose network is registered; provider
            // readiness is not checked here.
            val unit = units.firstOrNull { !it.unitId.isBlank() && providers.containsKey(it.network) }
            if (unit == null) {   // ✅ sem banner configurado = sem banner
                onView(null)
                return@launch
            }

            // Premium state is checked again because it may have changed during the warm-up wait
            // and the config load.
            if (!PremiumAccessManager.shouldShowPaywall()) {
                onView(null)
                return@launch
            }
            providers[unit.network]!!.loadBanner(context, unit.unitId, config.settings.testMode) { onView(it as? View) }
        }
    }

    fun requestPreload(placementId: String) {
        if (!PremiumAccessManager.shouldShowPaywall()) return
        AdFrequencyCap.incrementCount(placementId)
    }

    /**
     * Only the primary network is configured, and only when its provider is not already ready for
     * the placement format.
     */
    fun preload(context: Context, placementId: String, delayMs: Long = 0L) {
        if (!PremiumAccessManager.shouldShowPaywall()) return
        scope.launch {
            delayUntilWarm()
            if (delayMs > 0) delay(delayMs)
            if (!PremiumAccessManager.shouldShowPaywall()) return@launch
            val config = AdConfigRepository.loadConfig()
            if (config.skipAll) return@launch

            val placement = config.findPlacement(placementId) ?: return@launch
            val network = placement.primary
            val provider = providers[network.network] ?: return@launch
            if (!provider.isReady(placement.format)) {
                provider.configure(
                    context,
                    network.unitId,
                    placement.format,
                    config.settings.testMode
                )
            }
        }
    }

    /**
     * Returns the primary provider if it is ready for the format, otherwise a ready fallback,
     * otherwise null.
     */
    private fun resolveProvider(placement: AdPlacement): AdProvider? {
        val primary = providers[placement.primary.network]
        if (primary != null && primary.isReady(placement.format)) return primary
        val fallback = placement.fallback
        if (fallback != null) {
            val fallbackProvider = providers[fallback.network]
            if (fallbackProvider != null && fallbackProvider.isReady(placement.format)) {
                return fallbackProvider
            }
        }
        return null
    }

    fun setAppOpenShowing(value: Boolean) {
        appOpenShowing = value
    }

    fun isAppOpenShowing(): Boolean = appOpenShowing

    fun showAd(
        placementId: String,
        activity: Activity,
        bypassFrequencyCap: Boolean = false,
        onResult: (AdResult) -> Unit
    ) {
        if (!PremiumAccessManager.shouldShowPaywall()) {
            onResult(AdResult.NotEarned)
            return
        }
        // Blocks a second app-open ad while one is shown, before any config work.
        if (placementId == "app_open" && appOpenShowing) {
            onResult(AdResult.NotEarned)
            return
        }

        scope.launch {
            val config = AdConfigRepository.loadConfig()
            if (config.skipAll) {
                onResult(AdResult.NotEarned)
                return@launch
            }
            val placement = config.findPlacement(placementId)
            if (placement == null) {
                onResult(AdResult.Failed("placement_not_configured"))
                return@launch
            }

            // bypassFrequencyCap skips only the interstitial limit; premium, config and provider
            // checks still apply.
            if (!bypassFrequencyCap) {
                if (!AdFrequencyCap.checkInterstitialLimit(placement, config.settings)) {
                    onResult(AdResult.NotEarned)
                    return@launch
                }
            }

            val provider = resolveProvider(placement)
            if (provider == null) {
                // Starts a load so a later showAd can find a ready provider.
                preload(activity.applicationContext, placementId)
                onResult(AdResult.Failed("no_provider_ready"))
                return@launch
            }
            if (!PremiumAccessManager.shouldShowPaywall()) {
                onResult(AdResult.NotEarned)
                return@launch
            }

            // Only one show can pass; a concurrent caller gets NotEarned instead of waiting.
            if (!showing.compareAndSet(false, true)) {
                onResult(AdResult.NotEarned)
                return@launch
            }

            // Whichever of callback, exception or watchdog wins this flag clears showing; if the
            // watchdog fires at 90 s, a late callback leaves showing alone but still records and
            // forwards its result.
            val finished = AtomicBoolean(false)
            val mainHandler = Handler(Looper.getMainLooper())

            val watchdog = Runnable {
                if (finished.compareAndSet(false, true) && showing.get()) {
                    showing.set(false)
                    Log.w("AdManager", "isShowingAd liberado por timeout (watchdog 90s)")
                }
            }
            mainHandler.postDelayed(watchdog, 90_000L)

            try {
                provider.showAd(activity, placement.format) { result ->
                    if (finished.compareAndSet(false, true)) {
                        mainHandler.removeCallbacks(watchdog)
                        showing.set(false)
                    }
                    // Only Dismissed or Earned count as an impression for the frequency cap.
                    if (result is AdResult.Dismissed || result is AdResult.Earned) {
                        AdFrequencyCap.recordImpression(placementId)
                    }
                    onResult(result)
                }
            } catch (e: Exception) {
                if (finished.compareAndSet(false, true)) {
                    mainHandler.removeCallbacks(watchdog)
                    showing.set(false)
                }
                onResult(AdResult.Failed(e.message ?: "show_exception"))
            }
        }
    }

    /**
     * Increments the frequency count before showing, so the cap check inside showAd already sees
     * this request.
     */
    fun showAdAndNotify(placementId: String, activity: Activity, onResult: (AdResult) -> Unit) {
        requestPreload(placementId)
        showAd(placementId, activity, bypassFrequencyCap = false, onResult = onResult)
    }

    fun preloadAll(context: Context) {
        preloadPlacements.forEachIndexed { index, placement ->
            preload(context, placement, delayMs = index * PRELOAD_STAGGER_MS)
        }
    }

    /**
     * Pauses every provider and ignores any failure, so one provider cannot stop the rest.
     */
    fun releaseAll() {
        providers.values.forEach { runCatching { it.pause() } }
    }

    /**
     * Hands the view to every provider's releaseView and ignores failures.
     */
    fun bindAdView(view: View) {
        providers.values.forEach { runCatching { it.releaseView(view) } }
    }
}
