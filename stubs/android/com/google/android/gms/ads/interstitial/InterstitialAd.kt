// Stand-in for Google Mobile Ads' interstitial (see com/google/android/gms/ads/Ads.kt): no fill.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    fun show(activity: Activity) {}

    companion object {
        /**
         * Calls back before returning; the real InterstitialAd.load answers later, on the main
         * thread.
         */
        fun load(context: Context, unitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            callback.onAdFailedToLoad(LoadAdError(3, "No fill."))
        }
    }
}
