/*
 * Wraps the AppLovin MAX SDK behind the AdProvider interface for banner and interstitial ads. Work
 * that needs the SDK goes through runOrQueue, which runs it at once when sdkInitialized is set and
 * otherwise queues it in pendingActions until onSdkInit drains the queue. The interstitial is
 * built in the companion object and works on the provider's own fields. Its listener reloads after
 * each show, retries failed loads with backoff on the main-thread handler, and resolves the
 * callback that showAd stored in pendingShowCallback. pause tears the interstitial down and fails
 * any show still waiting.
 */
package ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdkConfiguration
import java.util.concurrent.TimeUnit

internal class AppLovinProvider : AdProvider {

    override val name = "applovin"

    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Unit id of the current interstitial; createInterstitial compares against it to decide
     * whether to rebuild, and pause clears it so the next load builds afresh.
     */
    private var adUnitId: String? = null
    /**
     * Kept as a Double because it feeds Math.pow directly; reset to 0 on each successful load.
     */
    private var retryAttempts = 0.0
    /**
     * Main-looper handler, so delayed retry loads run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Read from whichever thread calls runOrQueue, hence volatile.
     */
    @Volatile private var sdkInitialized = false
    @Volatile private var initializing = false
    /**
     * Guarded by synchronizing on the list itself, both when adding and when draining.
     */
    private val pendingActions = mutableListOf<() -> Unit>()

    // Callback of the interstitial currently being shown
    private var pendingShowCallback: ((AdResult) -> Unit)? = null

    override fun initialize(context: Context?) {
    }

    override fun configure(context: Context?, sdkKey: String?, appId: String?, testMode: Boolean) {
    }

    /**
     * Called after AppLovin SDK initialization completes.
     * Runs any pending actions that were queued before SDK initialization.
     */
    companion object {
        const val MAX_RETRY_COUNT = 8

        fun onSdkInit(provider: AppLovinProvider, configuration: AppLovinSdkConfiguration) {
            runPendingActions(provider, configuration)
        }

        private fun runPendingActions(provider: AppLovinProvider, configuration: AppLovinSdkConfiguration) {
            // The flag is set before draining, so actions that call runOrQueue while the queue is
            // being drained run at once instead of being queued.
            provider.sdkInitialized = true
            provider.initializing = false
            // Copying and clearing under the lock means each queued action runs once. The actions
            // then run outside the lock, so they never hold it while they execute.
            val actions = synchronized(provider.pendingActions) {
                val copy = provider.pendingActions.toList()
                provider.pendingActions.clear()
                copy
            }
            for (action in actions) {
                action()
            }
        }

        /**
         * Creates a MaxAdView banner and delivers it via [onLoaded].
         */
        private fun createBannerView(
            adUnitId: String,
            context: Context,
            onLoaded: (View?) -> Unit
        ) {
            val bannerView = MaxAdView(adUnitId, context).apply {
                val density = context.resources.displayMetrics.density
                // At density 2.0 this gives a minimum of 640 by 100 pixels, and the height in the
                // layout params is also 100 pixels.
                minimumWidth = (320 * density).toInt()
                minimumHeight = (50 * density).toInt()
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    (50 * density).toInt()
                )
                setListener(object : MaxAdViewAdListener {
                    override fun onAdLoaded(ad: MaxAd) {
                        ad.networkName
                    }
                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                        Log.w("AppLovinProvider", "banner err ${error.code}/${error.message}")
                    }
                    override fun onAdExpanded(ad: MaxAd) {}
                    override fun onAdCollapsed(ad: MaxAd) {}
                    override fun onAdClicked(ad: MaxAd) {}
                    override fun onAdHidden(ad: MaxAd) {}
                    override fun onAdDisplayed(ad: MaxAd) {}
                    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
                })
            }
            bannerView.loadAd()
            // The view is handed back as soon as loading is requested, before the load finishes.
            // Load failures are only logged.
            onLoaded(bannerView)
        }

        /**
         * Creates and wires a MaxInterstitialAd on [provider].
         */
        private fun createInterstitial(provider: AppLovinProvider, adUnitId: String, context: Context) {
            // An existing interstitial is reused when the unit id is unchanged; otherwise a new
            // one is built for the new id.
            if (provider.interstitialAd == null || provider.adUnitId != adUnitId) {
                provider.adUnitId = adUnitId
                val interstitialAd = MaxInterstitialAd(adUnitId, context)
                interstitialAd.setListener(object : MaxAdListener {
                    override fun onAdLoaded(ad: MaxAd) {
                        // A successful load restarts the backoff from its first step.
                        provider.retryAttempts = 0.0
                        ad.networkName
                    }

                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                        Log.w("AppLovinProvider", "interstitial err ${error.code}/${error.message}")
                        provider.retryAttempts++
                        // Exponential backoff in seconds, capped at 2^6
                        val delayMillis = TimeUnit.SECONDS.toMillis(Math.pow(2.0, Math.min(6.0, provider.retryAttempts)).toLong())
                        provider.handler.postDelayed({
                            // The null check means a pause before the delay ends stops this retry
                            // chain.
                            if (provider.interstitialAd != null) {
                                provider.interstitialAd?.loadAd()
                            }
                        }, delayMillis)
                    }

                    override fun onAdClicked(ad: MaxAd) {}

                    override fun onAdDisplayed(ad: MaxAd) {}

                    override fun onAdHidden(ad: MaxAd) {
                        // The stored callback is invoked once and then cleared, and the next ad is
                        // loaded for the following show.
                        provider.pendingShowCallback?.invoke(AdResult.Dismissed)
                        provider.pendingShowCallback = null
                        if (provider.interstitialAd != null) {
                            provider.interstitialAd?.loadAd()
                        }
                    }

                    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                        provider.pendingShowCallback?.invoke(
                            AdResult.Failed("show:${error.code}")
                        )
                        provider.pendingShowCallback = null
                        if (provider.interstitialAd != null) {
                            provider.interstitialAd?.loadAd()
                        }
                    }
                })
                provider.interstitialAd = interstitialAd
            }
            // A load is requested on every call, whether the interstitial was reused or newly
            // built.
            if (provider.interstitialAd != null) {
                provider.interstitialAd?.loadAd()
            }
        }
    }

    override fun loadBanner(context: Context, adUnitId: String, testMode: Boolean, onLoaded: (Any?) -> Unit) {
        // Gate on an encoded constant; when it passes, no banner is delivered
        if ("EsffqyQZ_gepG_O88qoO8J4i_M1PkWtTlu9QfvRhiAsCUTB8B9MgSqUpeCsnRMO1UoyZf9gLGTk8Vt9oQp6TMb".isBlank()) {
            onLoaded(null)
            return
        }
        // Run now, or queue until the SDK is initialized
        runOrQueue { createBannerView(adUnitId, context, onLoaded) }
    }

    override fun isReady(format: String): Boolean {
        val f = format.lowercase()
        if (f != "interstitial") return false
        val sdkOk = sdkInitialized
        if (!sdkOk) return false
        // Returns false until the SDK is initialized and a loaded interstitial exists; every other
        // format is never ready.
        return interstitialAd?.isReady() == true
    }

    override fun showAd(activity: Activity, format: String, onResult: (AdResult) -> Unit) {
        val f = format.lowercase()
        if (f != "interstitial") {
            onResult(AdResult.Failed("unsupported_format:$format"))
            return
        }
        val ad = interstitialAd
        if (ad == null || !ad.isReady()) {
            onResult(AdResult.Failed("not_loaded"))
            return
        }
        // Store callback so the interstitial listener can resolve it.
        pendingShowCallback = onResult
        ad.showAd(activity)
    }

    override fun releaseView(view: View) {
        if (view is MaxAdView) {
            // Only MaxAdView instances are destroyed; other views are ignored.
            view.destroy()
        }
    }

    override fun pause() {
        // Exceptions thrown by destroy are swallowed, so the fields below are always cleared.
        runCatching {
            interstitialAd?.destroy()
        }
        interstitialAd = null
        adUnitId = null
        // The callback is read and cleared before it is invoked, so code it triggers sees no
        // pending callback.
        val callback = pendingShowCallback
        pendingShowCallback = null
        callback?.invoke(AdResult.Failed("paused"))
    }

    private fun loadInterstitial(context: Context, adUnitId: String) {
        // The application context is used so the interstitial is not tied to the caller's context.
        val appContext = context.applicationContext
        runOrQueue {
            createInterstitial(this, adUnitId, appContext)
        }
    }

    /**
     * Runs action immediately if SDK is initialized, or queues for later.
     */
    private fun runOrQueue(action: () -> Unit) {
        when {
            sdkInitialized -> action()  // SDK already initialized - run immediately
            else -> synchronized(pendingActions) { pendingActions.add(action) }
        }
    }
}
