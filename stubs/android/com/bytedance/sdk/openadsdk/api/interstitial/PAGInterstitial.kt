// Stand-in for Pangle's interstitial types (see api/init/PAGSdk.kt).
package com.bytedance.sdk.openadsdk.api.interstitial

import android.app.Activity

class PAGInterstitialRequest

interface PAGInterstitialAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}

interface PAGInterstitialAdLoadListener {
    fun onAdLoaded(ad: PAGInterstitialAd)
    fun onError(code: Int, message: String)
}

abstract class PAGInterstitialAd {
    abstract fun setAdInteractionListener(listener: PAGInterstitialAdInteractionListener)
    abstract fun show(activity: Activity)

    /**
     * The listener runs before loadAd returns; the real SDK answers only after a network request.
     */
    companion object {
        // Nothing is fetched: every load answers no fill.
        fun loadAd(unitId: String, request: PAGInterstitialRequest, listener: PAGInterstitialAdLoadListener) = listener.onError(20001, "no fill")
    }
}
