package ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.google.android.gms.ads.MobileAds
import tf.g_2
import tf.h_2
import tf.n_2

/**
 * Holds at most one loaded interstitial, rewarded and app-open ad; each field is cleared before
 * its ad is shown, so the same instance is never shown twice.
 */
class AdMobProvider : AdProvider {

    @Volatile private var initialized = false
    private var interstitialAd: fg.a_2? = null
    private var rewardedAd: og.c_2? = null
    private var appOpenAd: vf.a_2? = null
    private var interstitialUnitId: String? = null
    private var rewardedUnitId: String? = null
    private var appOpenUnitId: String? = null
    private var appOpenLoadedAt = 0L

    override val name = "admob"

    override fun configure(context: Context?, primaryAppId: String?, fallbackAppId: String?, testMode: Boolean) {
    }

    override fun initialize(context: Context?) {
    }

    /**
     * A non-blank unit id is used unless a test id is requested. Otherwise the format, matched
     * case-insensitively, picks a fixed id; an unknown format gets unitId back, even when blank.
     */
    private fun resolveUnitId(format: String, unitId: String, useTestId: Boolean): String {
        if (!useTestId && !unitId.isBlank()) return unitId
        return when (format.lowercase()) {
            "banner" -> "ca-app-pub-3940256099942544/9214589741"
            "interstitial" -> "ca-app-pub-3940256099942544/1033173712"
            "rewarded" -> "ca-app-pub-3940256099942544/5224354917"
            "appopen", "open", "app_open" -> "ca-app-pub-3940256099942544/9257395921"
            else -> unitId
        }
    }

    override fun loadBanner(context: Context, unitId: String, useTestId: Boolean, onLoaded: (Any?) -> Unit) {
        if (!initialized) initialize(context)
        val id = resolveUnitId("banner", unitId, useTestId)
        val adView = tf.i_2(context)
        adView.setAdSize(h_2.j)
        adView.setAdUnitId(id)
        adView.setAdListener(object : tf.d_2() {
            override fun l() { onLoaded(adView) }
            // On this path onLoaded receives null instead of a view, so callers must accept null.
            override fun e(error: n_2) {
                Log.w("AdMobProvider", "banner err ${error.a()}/${error.c()}")
                onLoaded(null)
            }
        })
        val request = g_2.a_2().k()
        adView.b(request)
    }

    override fun releaseView(view: View) {
        if (view is tf.i_2) view.a()
    }

    override fun pause() {
        super.pause()
    }

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours after load. A load time of 0 means nothing
     * has loaded yet and never counts as stale.
     */
    private fun isAppOpenStale(): Boolean =
        appOpenLoadedAt != 0L && System.currentTimeMillis() - appOpenLoadedAt >= 4 * 60 * 60 * 1000L

    private fun loadInterstitial(context: Context, unitId: String) {
        // Returns early while an ad is held, so repeated calls start no second load.
        if (interstitialAd != null) return
        val request = g_2.a_2().k()
        fg.a_2.b(context, unitId, request, object : fg.b_2() {
            override fun c(ad: fg.a_2) { interstitialAd = ad }
            override fun a(error: n_2) {
                interstitialAd = null
                Log.w("AdMobProvider", "inter err ${error.a()}/${error.c()}")
            }
        })
    }

    private fun loadRewarded(context: Context, unitId: String) {
        if (rewardedAd != null) return
        val request = g_2.a_2().k()
        og.c_2.b(context, unitId, request, object : og.d_2() {
            override fun c(ad: og.c_2) { rewardedAd = ad }
            override fun a(error: n_2) {
                rewardedAd = null
                Log.w("AdMobProvider", "reward err ${error.a()}/${error.c()}")
            }
        })
    }

    private fun loadAppOpen(context: Context, unitId: String) {
        if (appOpenAd != null && !isAppOpenStale()) return
        // Drop a stale ad first so showAd can no longer present it while the new load runs.
        appOpenAd = null
        val request = g_2.a_2().k()
        vf.a_2.b(context, unitId, request, object : vf.a_2.a_3() {
            // The load time is stamped only on success; staleness is measured from it.
            override fun c(ad: vf.a_2) { appOpenAd = ad; appOpenLoadedAt = System.currentTimeMillis() }
            override fun a(error: n_2) {
                appOpenAd = null
                Log.w("AdMobProvider", "appopen err ${error.a()}/${error.c()}")
            }
        })
    }

    override fun isReady(format: String): Boolean = when (format.lowercase()) {
        "interstitial" -> interstitialAd != null
        "rewarded" -> rewardedAd != null
        "appopen", "open", "app_open" -> appOpenAd != null && !isAppOpenStale()
        else -> false
    }

    override fun showAd(activity: Activity, format: String, onResult: (AdResult) -> Unit) {
        isReady(format)
        when (format.lowercase()) {
            "interstitial" -> showLoadedAd(
                interstitialAd,
                clear = { interstitialAd = null },
                reload = { interstitialUnitId?.let { loadInterstitial(activity, it) } },
                activity = activity,
                onResult = onResult,
            )
            "rewarded" -> showRewarded(activity, onResult)
            "appopen", "open", "app_open" -> showLoadedAd(
                appOpenAd,
                clear = { appOpenAd = null },
                reload = { appOpenUnitId?.let { loadAppOpen(activity, it) } },
                activity = activity,
                onResult = onResult,
            )
            else -> onResult(AdResult.Failed("unsupported_format:$format"))
        }
    }

    private fun showLoadedAd(ad: Any?, clear: () -> Unit, reload: () -> Unit, activity: Activity, onResult: (AdResult) -> Unit) {
        when (ad) {
            is fg.a_2 -> {
                // Clearing first frees the slot. The reload runs only after Dismissed is reported;
                // a show failure reports Failed and leaves the slot empty.
                clear()
                ad.c(ShowCallback(onResult, onShown = reload))
                ad.e(activity)
            }
            is vf.a_2 -> {
                clear()
                ad.c(ShowCallback(onResult, onShown = reload))
                ad.d(activity)
            }
            else -> onResult(AdResult.Failed("not_loaded"))
        }
    }

    private class ShowCallback(
        private val onResult: (AdResult) -> Unit,
        private val onShown: () -> Unit,
    ) : tf.m_2() {
        override fun b() { onResult(AdResult.Dismissed); onShown() }
        override fun c(adError: tf.b_2) { onResult(AdResult.Failed("show:${adError.a()}")) }
    }

    private fun showRewarded(activity: Activity, onResult: (AdResult) -> Unit) {
        val ad = rewardedAd
        if (ad == null) { onResult(AdResult.Failed("not_loaded")); return }
        rewardedAd = null
        // Set only by the lambda passed to ad.d and read in b, so Earned is reported only when
        // that lambda ran first.
        var earned = false
        ad.c(object : tf.m_2() {
            override fun b() {
                onResult(if (earned) AdResult.Earned else AdResult.NotEarned)
                rewardedUnitId?.let { loadRewarded(activity, it) }
            }
            override fun c(adError: tf.b_2) { onResult(AdResult.Failed("show:${adError.a()}")) }
        })
        ad.d(activity) { earned = true }
    }

    private fun initMobileAds(context: Context) {
        // The first call's exception is swallowed so the second call still runs.
        runCatching { MobileAds.a(context) }
        MobileAds.b(context) {}
    }

    companion object
}
