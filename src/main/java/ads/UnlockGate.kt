/*
 * Decides how to run a guarded action. When no Activity is found, no ad is ready for the slug, or
 * the cached frequency check fails, the action runs at once. Otherwise the action is tied to a
 * rewarded ad, either directly or behind a VIP promo request that is published in gateFlow for the
 * UI to show. clear() is the only call here that empties gateFlow.
 */
package ads

import ads.state.PremiumAccessManager
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Acesso: sem Activity ou sem anúncio pronto → direto; senão promo VIP (se ativa no "gate") ou rewarded. gateFlow expõe o pedido ativo. */
object UnlockGate {
    data class GateSubject(val title: String, val subtitle: String?, val posterUrl: String?, val unlockLabel: String)
    data class GateRequest(val headline: String, val cta: String, val onWatchAd: () -> Unit, val subject: GateSubject?)

    private val gateState = MutableStateFlow<GateRequest?>(null)
    val gateFlow: StateFlow<GateRequest?> = gateState.asStateFlow()

    /**
     * Follows baseContext through the ContextWrapper chain until it reaches an Activity. Returns
     * null if the chain ends in a context that is not an Activity.
     */
    private fun findActivity(context: Context): Activity? {
        var ctx = context
        while (ctx is ContextWrapper) { if (ctx is Activity) return ctx; ctx = ctx.baseContext }
        return if (ctx is Activity) ctx else null
    }

    fun clear() { gateState.value = null }

    fun requestAccess(
        context: Context,
        slug: String = "player_unlock",
        subject: GateSubject? = null,
        action: () -> Unit,
    ) {
        // Without an Activity or a ready ad, the action runs with no ad shown.
        val activity = findActivity(context) ?: run { action(); return }
        if (!AdManager.isReady(slug)) { action(); return }

        // Frequency capping guard
        val config = AdConfigRepository.cachedConfig
        // With no cached config, or no placement for the slug, no cap applies and the flow goes on
        // to the ad.
        if (config != null) {
            val placement = config.findPlacement(slug)
            if (placement != null) {
                AdFrequencyCap.getCountNow(slug)
                if (!AdFrequencyCap.checkLimitNow(placement, config.settings)) {
                    action(); return
                }
            }
        }

        val promo = AdConfigRepository.vipPromo
        // The promo needs to be enabled with its gate flag set, and shouldShowPaywall must return
        // true. The request then stays in gateState until clear() is called.
        if (promo != null && promo.isActiveAt("gate") && PremiumAccessManager.shouldShowPaywall()) {
            gateState.value = GateRequest(promo.headline, promo.cta, { showRewardedAd(slug, activity, action) }, subject); return
        }
        showRewardedAd(slug, activity, action)
    }

    private fun showRewardedAd(placementSlug: String, activity: Activity, onSuccess: () -> Unit) {
        // fired makes onSuccess run only on the first callback, even if showAd reports more than
        // once.
        var fired = false
        val runOnce = { _: AdResult -> if (!fired) { fired = true; onSuccess() } }
        AdManager.showAd(placementSlug, activity, requestRewarded = true, callback = runOnce)
    }
}
