/*
 * Connects the Pangle SDK to AdProvider: banners are loaded and returned as views, while
 * interstitial, app-open and rewarded ads are cached one per format and shown on request. Each
 * full-screen format runs the same cycle: loadX fills its field only if it is empty and not
 * loading, showX takes the ad and clears the field, and the dismissal callback reloads from the
 * matching pending unit id when one is set. Interstitial and app-open shows are guarded by a
 * ShowTimeout and rewarded shows by a local AtomicBoolean, so each onResult fires at most once.
 * sdkReady becomes true only in PangleInitCallback.success.
 */
package ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import java.util.concurrent.atomic.AtomicBoolean

/** Pangle ad provider for banner, interstitial, rewarded and app-open ads */
class PangleAdProvider : AdProvider {
    override val name = "pangle"

    /**
     * Written from the SDK's init callback and read in loadBanner, so it is volatile; loadBanner
     * also accepts PAGSdk.isInitSuccess() while this is still false.
     */
    @Volatile
    private var sdkReady = false

    override fun initialize(context: Context?) {}

    /**
     * Banners always report false here because only full-screen ads are cached; the app-open
     * spellings match those in showAd.
     */
    override fun isReady(format: String): Boolean = when (format.lowercase()) {
        "interstitial" -> interstitialAd != null
        "appopen", "open", "app_open" -> appOpenAd != null
        "rewarded" -> rewardedAd != null
        else -> false
    }

    override fun configure(
        context: Context?,
        appId: String?,
        appName: String?,
        debug: Boolean
    ) {
    }

    class PangleInitCallback(private val provider: PangleAdProvider) : PAGSdk.PAGInitCallback {
        override fun fail(code: Int, msg: String) {
            Log.w("PangleProvider", "Pangle init fail $code/$msg")
        }

        override fun success() {
            provider.sdkReady = true
            PAGSdk.getSDKVersion()
        }
    }

    override fun loadBanner(
        context: Context,
        unitId: String,
        adaptiveWidth: Boolean,
        onLoaded: (Any?) -> Unit
    ) {
        // A blank unit id or an uninitialised SDK answers null at once, so the caller always
        // receives a callback.
        if (unitId.isBlank()) { onLoaded(null); return }
        if (!sdkReady && !PAGSdk.isInitSuccess()) { initialize(context); onLoaded(null); return }
        // Always requests the fixed 320x50 size. Function parameters are contravariant, so the
        // (Any?) callback can be passed where BannerLoadListener expects a (View?) one.
        PAGBannerAd.loadAd(unitId, PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50), BannerLoadListener(onLoaded))
    }

    class BannerLoadListener(private val onLoaded: (View?) -> Unit) : PAGBannerAdLoadListener {
        override fun onAdLoaded(ad: PAGBannerAd) {
            // The interaction listener is attached before the view is handed back, so the ad is
            // already wired when it appears.
            ad.setAdInteractionListener(BannerInteractionListener())
            onLoaded(ad.getBannerView())
        }
        override fun onError(code: Int, message: String) {
            Log.w("PangleProvider", "banner load err $code/$message")
            // Load errors are logged and reported as a null view, never thrown.
            onLoaded(null)
        }
        class BannerInteractionListener : PAGBannerAdInteractionListener {
            override fun onAdShowed() {}
            override fun onAdClicked() {}
            override fun onAdDismissed() {}
        }
    }

    private var interstitialAd: PAGInterstitialAd? = null
    private var rewardedAd: PAGRewardedAd? = null
    private var appOpenAd: PAGAppOpenAd? = null

    /**
     * Set before an SDK load starts and cleared in both load callbacks, so a failed load can be
     * retried by a later call.
     */
    @Volatile private var interstitialLoading = false
    @Volatile private var rewardedLoading = false
    @Volatile private var appOpenLoading = false

    /**
     * Unit ids used for reloading after a dismissal; when one is null, no reload follows.
     */
    private var pendingInterstitial: String? = null
    private var pendingRewarded: String? = null
    private var pendingAppOpen: String? = null

    /** Reports "show_timeout" unless the ad shows within 4 seconds; only the first result is delivered */
    class ShowTimeout(private val onResult: (AdResult) -> Unit) {
        private val completed = AtomicBoolean(false)
        /**
         * Bound to the main looper, so the timeout result is delivered on the UI thread.
         */
        private val handler = Handler(Looper.getMainLooper())
        private val runnable = Runnable { complete(AdResult.Failed("show_timeout")) }

        init { handler.postDelayed(runnable, 4000L) }

        fun complete(result: AdResult) {
            handler.removeCallbacks(runnable)
            // The compare-and-set lets only the first of the timer and the ad callbacks deliver a
            // result.
            if (completed.compareAndSet(false, true)) onResult(result)
        }

        /**
         * Only stops the timer and leaves completed false, so a later complete still delivers the
         * dismissal.
         */
        fun cancel() { handler.removeCallbacks(runnable) }
    }

    private fun createTimeout(onResult: (AdResult) -> Unit): ShowTimeout = ShowTimeout(onResult)

    override fun showAd(activity: Activity, format: String, onResult: (AdResult) -> Unit) {
        when (format.lowercase()) {
            "interstitial" -> showInterstitial(activity, onResult)
            "appopen", "open", "app_open" -> showAppOpen(activity, onResult)
            "rewarded" -> showRewarded(activity, onResult)
            else -> onResult(AdResult.Failed("unsupported_format:$format"))
        }
    }

    private fun showAppOpen(activity: Activity, onResult: (AdResult) -> Unit) {
        val ad = appOpenAd
        if (ad == null) {
            onResult(AdResult.Failed("not_loaded"))
            return
        }
        // The field is cleared before showing so the same ad is never shown twice and loadAppOpen
        // is no longer blocked by a filled slot.
        appOpenAd = null
        // Armed before show so an ad that never reaches the screen still reports show_timeout
        // after 4 s.
        val timeout = createTimeout(onResult)
        ad.setAdInteractionListener(AppOpenInteractionListener(timeout, this))
        ad.show(activity)
    }

    private fun showInterstitial(activity: Activity, onResult: (AdResult) -> Unit) {
        val ad = interstitialAd
        if (ad == null) {
            onResult(AdResult.Failed("not_loaded"))
            return
        }
        // Same hand-off as the app-open path: the ad is taken and the slot is freed before
        // showing.
        interstitialAd = null
        val timeout = createTimeout(onResult)
        ad.setAdInteractionListener(InterstitialInteractionListener(timeout, this))
        ad.show(activity)
    }

    private fun showRewarded(activity: Activity, onResult: (AdResult) -> Unit) {
        val ad = rewardedAd
        if (ad == null) {
            onResult(AdResult.Failed("not_loaded"))
            return
        }
        rewardedAd = null
        // Set by onUserEarnedReward and read at dismissal. A dismissal with no reward reports
        // NotEarned. This format has no ShowTimeout.
        var earned = false
        // Guards against onResult firing twice if both failure and dismissal callbacks arrive.
        val done = AtomicBoolean(false)
        ad.setAdInteractionCallback(object : PAGRewardedAdInteractionCallback() {
            override fun onAdDismissed() {
                completeOnce(done, onResult, if (earned) AdResult.Earned else AdResult.NotEarned)
                // Only a dismissal triggers a reload here; a failed show leaves the slot empty.
                pendingRewarded?.let { loadRewarded(it) }
            }

            override fun onAdShowFailed(error: PAGErrorModel) {
                completeOnce(done, onResult, AdResult.Failed("show_failed:${error.errorCode}"))
            }

            override fun onUserEarnedReward(item: PAGRewardItem) {
                earned = true
            }
        })
        ad.show(activity)
    }

    class AppOpenInteractionListener(
        private val timeout: ShowTimeout,
        private val provider: PangleAdProvider,
    ) : PAGAppOpenAdInteractionListener {
        override fun onAdShowed() {
            // Once the ad is on screen, the timer stops and the result waits for dismissal.
            timeout.cancel()
        }

        override fun onAdClicked() {}

        override fun onAdDismissed() {
            timeout.complete(AdResult.Dismissed)
            // Runs after the result is delivered; loadAppOpen ignores the call if an ad is already
            // cached or loading.
            provider.pendingAppOpen?.let { provider.loadAppOpen(it) }
        }
    }

    class InterstitialInteractionListener(
        private val timeout: ShowTimeout,
        private val provider: PangleAdProvider,
    ) : PAGInterstitialAdInteractionListener {
        override fun onAdShowed() {
            timeout.cancel()
        }

        override fun onAdClicked() {}

        override fun onAdDismissed() {
            timeout.complete(AdResult.Dismissed)
            provider.pendingInterstitial?.let { provider.loadInterstitial(it) }
        }
    }

    private fun loadAppOpen(unitId: String) {
        // Keeps at most one cached ad and one load in flight for this format.
        if (appOpenAd != null || appOpenLoading) return
        appOpenLoading = true
        PAGAppOpenAd.loadAd(unitId, PAGAppOpenRequest(), object : PAGAppOpenAdLoadListener {
            override fun onAdLoaded(ad: PAGAppOpenAd) {
                appOpenAd = ad
                // The ad is stored before the flag clears, so the guard never sees both empty and
                // idle while a result is arriving.
                appOpenLoading = false
            }

            override fun onError(code: Int, message: String) {
                appOpenLoading = false
                Log.w("PangleProvider", "appopen load err $code/$message")
            }
        })
    }

    private fun loadInterstitial(unitId: String) {
        if (interstitialAd != null || interstitialLoading) return
        interstitialLoading = true
        PAGInterstitialAd.loadAd(unitId, PAGInterstitialRequest(), object : PAGInterstitialAdLoadListener {
            override fun onAdLoaded(ad: PAGInterstitialAd) {
                interstitialAd = ad
                interstitialLoading = false
            }

            override fun onError(code: Int, message: String) {
                interstitialLoading = false
                Log.w("PangleProvider", "inter load err $code/$message")
            }
        })
    }

    private fun loadRewarded(unitId: String) {
        if (rewardedAd != null || rewardedLoading) return
        rewardedLoading = true
        PAGRewardedAd.loadAd(unitId, PAGRewardedRequest(), object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(ad: PAGRewardedAd) {
                rewardedAd = ad
                rewardedLoading = false
            }

            override fun onError(code: Int, message: String) {
                rewardedLoading = false
                Log.w("PangleProvider", "reward load err $code/$message")
            }
        })
    }

    override fun pause() {
        super.pause()
    }

    companion object {
        /**
         * Shared by the rewarded path so the result goes out exactly once, whichever callback
         * comes first.
         */
        private fun completeOnce(done: AtomicBoolean, onResult: (AdResult) -> Unit, result: AdResult) {
            if (done.compareAndSet(false, true)) onResult(result)
        }
    }

    /**
     * Delegates to the AdProvider default, so banner views get no Pangle-specific cleanup here.
     */
    override fun releaseView(view: View) {
        super.releaseView(view)
    }
}
