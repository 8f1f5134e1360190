// Stand-in for Google Mobile Ads (play-services-ads, not served by Maven Central): the members the
// app calls. Nothing is fetched; every load answers "no fill".
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context) {}
    /**
     * Passes null at once, where the real SDK passes an InitializationStatus.
     */
    fun initialize(context: Context, listener: (Any?) -> Unit) { listener(null) }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    companion object {
        internal const val ERROR_CODE_NO_FILL = 3
        internal fun noFill() = LoadAdError(ERROR_CODE_NO_FILL, "No fill.")
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class AdView(context: Context) : FrameLayout(context) {
    private var listener: AdListener? = null
    fun setAdSize(size: AdSize) {}
    fun setAdUnitId(id: String) {}
    fun setAdListener(listener: AdListener) { this.listener = listener }
    /**
     * Fails synchronously without checking size or unit id, which the real AdView requires before
     * loading.
     */
    fun loadAd(request: AdRequest) { listener?.onAdFailedToLoad(LoadAdError.noFill()) }
    fun destroy() { listener = null }
}
