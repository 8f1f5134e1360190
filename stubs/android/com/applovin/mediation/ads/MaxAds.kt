// Stand-in for AppLovin MAX ad objects (see com/applovin/mediation/Max.kt): no fill.
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError

class MaxAdView(private val adUnitId: String, context: Context) : FrameLayout(context) {
    private var listener: MaxAdViewAdListener? = null
    fun setListener(listener: MaxAdViewAdListener) { this.listener = listener }
    fun loadAd() { listener?.onAdLoadFailed(adUnitId, MaxError(MaxError.NO_FILL, "No Fill")) }
    fun destroy() { listener = null }
}

class MaxInterstitialAd(private val adUnitId: String, context: Context) {
    private var listener: MaxAdListener? = null
    fun setListener(listener: MaxAdListener) { this.listener = listener }
    fun loadAd() { listener?.onAdLoadFailed(adUnitId, MaxError(MaxError.NO_FILL, "No Fill")) }
    /**
     * Always false here, unlike the SDK, which reports true once an ad has loaded.
     */
    fun isReady(): Boolean = false
    fun showAd(activity: Activity) {}
    fun destroy() { listener = null }
}
