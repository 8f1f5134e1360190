// Stand-in for Google Mobile Ads' rewarded ad (see com/google/android/gms/ads/Ads.kt): no fill.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardedAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    fun show(activity: Activity, onUserEarnedReward: (Any?) -> Unit) {}

    companion object {
        /**
         * The callback runs inside load; the real RewardedAd.load answers asynchronously on the
         * main thread.
         */
        fun load(context: Context, unitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            callback.onAdFailedToLoad(LoadAdError(3, "No fill."))
        }
    }
}
