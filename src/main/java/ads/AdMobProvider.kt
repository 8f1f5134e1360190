/*
 * Serves ads through the Google Mobile Ads SDK. Banners are loaded on request, and at most one
 * interstitial, one rewarded and one app-open ad are cached in fields. isReady reads that cache.
 * showAd picks a path by lowercase format, empties the cached field before showing, and reports
 * the outcome as an AdResult; after dismissal it reloads only if a unit ID for that format is
 * stored. An app-open ad counts as expired four hours after it loads, measured from
 * appOpenLoadedAt.
 */
package ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobProvider : AdProvider {

    /**
     * loadBanner checks this flag to decide whether to call initialize first.
     */
    @Volatile private var initialized = false
    /**
     * Each cached ad is null when nothing has loaded or when showAd has already taken it.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * The reload steps after dismissal read these unit IDs; while one is null, that format is not
     * reloaded.
     */
    private var interstitialUnitId: String? = null
    private var rewardedUnitId: String? = null
    private var appOpenUnitId: String? = null
    /**
     * Wall-clock milliseconds of the last successful app-open load; 0 means never loaded, and
     * isAppOpenStale treats that as not stale.
     */
    private var appOpenLoadedAt = 0L

    override val name = "admob"

    override fun configure(context: Context?, primaryAppId: String?, fallbackAppId: String?, testMode: Boolean) {
    }

    override fun initialize(context: Context?) {
    }

    /**
     * Returns the caller's unitId unless useTestId is set or the ID is blank; then it returns the
     * built-in test ID for the format. Example: ("Banner", "", false) gives the banner test ID,
     * while ("native", "x", true) gives "x" because the format is unknown.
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

    /**
     * The result arrives through the listener, not the return value: onLoaded gets a standard-size
     * AdView on success or null on failure. releaseView destroys that view.
     */
    override fun loadBanner(context: Context, unitId: String, useTestId: Boolean, onLoaded: (Any?) -> Unit) {
        if (!initialized) initialize(context)
        val id = resolveUnitId("banner", unitId, useTestId)
        val adView = AdView(context)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(id)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() { onLoaded(adView) }
            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.w("AdMobProvider", "banner err ${error.code}/${error.message}")
                onLoaded(null)
            }
        })
        val request = AdRequest.Builder().build()
        adView.loadAd(request)
    }

    /**
     * Views that are not AdView instances are ignored.
     */
    override fun releaseView(view: View) {
        if (view is AdView) view.destroy()
    }

    override fun pause() {
        super.pause()
    }

    /**
     * Stale once 14,400,000 ms (4 hours) have passed since the load; an ad loaded at time t is
     * stale from exactly t + 4h.
     */
    private fun isAppOpenStale(): Boolean =
        appOpenLoadedAt != 0L && System.currentTimeMillis() - appOpenLoadedAt >= 4 * 60 * 60 * 1000L

    /**
     * Returns at once if an ad is already cached; otherwise the loaded ad reaches interstitialAd
     * later, through the callback.
     */
    private fun loadInterstitial(context: Context, unitId: String) {
        if (interstitialAd != null) return
        val request = AdRequest.Builder().build()
        InterstitialAd.load(context, unitId, request, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { interstitialAd = ad }
            override fun onAdFailedToLoad(error: LoadAdError) {
                interstitialAd = null
                Log.w("AdMobProvider", "inter err ${error.code}/${error.message}")
            }
        })
    }

    private fun loadRewarded(context: Context, unitId: String) {
        if (rewardedAd != null) return
        val request = AdRequest.Builder().build()
        RewardedAd.load(context, unitId, request, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) { rewardedAd = ad }
            override fun onAdFailedToLoad(error: LoadAdError) {
                rewardedAd = null
                Log.w("AdMobProvider", "reward err ${error.code}/${error.message}")
            }
        })
    }

    /**
     * A fresh cached ad is kept; a stale one is dropped before the new request. The timestamp is
     * updated only on a successful load.
     */
    private fun loadAppOpen(context: Context, unitId: String) {
        if (appOpenAd != null && !isAppOpenStale()) return
        appOpenAd = null
        val request = AdRequest.Builder().build()
        AppOpenAd.load(context, unitId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) { appOpenAd = ad; appOpenLoadedAt = System.currentTimeMillis() }
            override fun onAdFailedToLoad(error: LoadAdError) {
                appOpenAd = null
                Log.w("AdMobProvider", "appopen err ${error.code}/${error.message}")
            }
        })
    }

    /**
     * Banner and unknown formats always report false; an app-open ad also needs to be fresh.
     */
    override fun isReady(format: String): Boolean = when (format.lowercase()) {
        "interstitial" -> interstitialAd != null
        "rewarded" -> rewardedAd != null
        "appopen", "open", "app_open" -> appOpenAd != null && !isAppOpenStale()
        else -> false
    }

    override fun showAd(activity: Activity, format: String, onResult: (AdResult) -> Unit) {
        // Only the app-open branch uses ready, so that a stale cached ad is passed as null and
        // reported as not_loaded.
        val ready = isReady(format)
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
                if (ready) appOpenAd else null,
                clear = { appOpenAd = null },
                reload = { appOpenUnitId?.let { loadAppOpen(activity, it) } },
                activity = activity,
                onResult = onResult,
            )
            else -> onResult(AdResult.Failed("unsupported_format:$format"))
        }
    }

    /**
     * Clears the cache before showing, so isReady turns false during display and a second showAd
     * gets not_loaded. The reload runs only after dismissal, not after a show failure.
     */
    private fun showLoadedAd(ad: Any?, clear: () -> Unit, reload: () -> Unit, activity: Activity, onResult: (AdResult) -> Unit) {
        when (ad) {
            is InterstitialAd -> {
                clear()
                ad.fullScreenContentCallback = ShowCallback(onResult, onShown = reload)
                ad.show(activity)
            }
            is AppOpenAd -> {
                clear()
                ad.fullScreenContentCallback = ShowCallback(onResult, onShown = reload)
                ad.show(activity)
            }
            else -> onResult(AdResult.Failed("not_loaded"))
        }
    }

    /**
     * Reports dismissal as Dismissed and then runs onShown. A show failure reports
     * Failed("show:<code>") and skips onShown.
     */
    private class ShowCallback(
        private val onResult: (AdResult) -> Unit,
        private val onShown: () -> Unit,
    ) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() { onResult(AdResult.Dismissed); onShown() }
        override fun onAdFailedToShowFullScreenContent(adError: AdError) { onResult(AdResult.Failed("show:${adError.code}")) }
    }

    /**
     * Unlike showLoadedAd, this reports Earned or NotEarned instead of Dismissed, and reloads only
     * after dismissal.
     */
    private fun showRewarded(activity: Activity, onResult: (AdResult) -> Unit) {
        val ad = rewardedAd
        if (ad == null) { onResult(AdResult.Failed("not_loaded")); return }
        rewardedAd = null
        // Set only by the lambda passed to ad.show and read in onAdDismissedFullScreenContent, so Earned is reported only when
        // that lambda ran first.
        var earned = false
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                onResult(if (earned) AdResult.Earned else AdResult.NotEarned)
                rewardedUnitId?.let { loadRewarded(activity, it) }
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) { onResult(AdResult.Failed("show:${adError.code}")) }
        }
        ad.show(activity) { earned = true }
    }

    private fun initMobileAds(context: Context) {
        runCatching { MobileAds.initialize(context) }
        MobileAds.initialize(context) {}
    }

    companion object
}
