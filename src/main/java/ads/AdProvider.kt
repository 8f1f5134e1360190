/*
 * Contract for an ad network: configure and initialize it, load banners through a callback, and
 * check and show full-screen ads by format name. releaseView and pause default to doing nothing.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.View

interface AdProvider {
    val name: String
    fun initialize(context: Context?)
    fun configure(context: Context?, primaryAppId: String?, fallbackAppId: String?, testMode: Boolean)
    fun loadBanner(context: Context, unitId: String, useTestId: Boolean, onLoaded: (Any?) -> Unit)
    fun isReady(format: String): Boolean
    fun showAd(activity: Activity, format: String, onResult: (AdResult) -> Unit)
    fun releaseView(view: View) {}
    fun pause() {}
}
