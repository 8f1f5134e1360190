/*
 * Sets up the application process: onCreate initializes app-wide singletons in a fixed order,
 * builds the list of ad providers and hands it to AdManager, then registers a lifecycle callback.
 * ForegroundTracker counts started activities to tell a return from background apart from the
 * first launch or a configuration change, and it requests an app-open ad on the next resume. The
 * class also serves as Coil's ImageLoaderFactory, supplying a loader with an extra component and
 * sized memory and disk caches.
 */
package com.miritro.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Bundle
import ads.AdConfigRepository
import ads.AdFrequencyCap
import ads.AdManager
import ads.AdMobProvider
import ads.AdProvider
import ads.AppLovinProvider
import ads.PangleAdProvider
import app.affiliate.AffiliateTracker
import auth.AnalyticsSwitch
import app.auth2.RequestSigner
import app.auth2.SessionManager
import cast.CastSetup
import com.syrilia.NativeApi
import app.errormessages.ConnectivityState
import metadata.TmdbMetadata
import app.notifications.PushManager
import ads.state.PremiumAccessManager
import startup.StartupInitializer
import sync.SyncPolicy
import app.telemetry.CrashReporter
import app.telemetry.Telemetry
import app.theme.AllBlackState
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import java.util.concurrent.Executors

class MiritroApp : Application(), ImageLoaderFactory {

    companion object {
        /**
         * Assigned in onCreate, so reading it before the Application is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MiritroApp
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // The instance field is not yet assigned here, so reading MiritroApp.instance during this
        // call would throw.
        NativeApi.init(this)

        instance = this
        AllBlackState.init(this)
        CrashReporter.install(this)
        StartupInitializer.init(this)
        Telemetry.init(this)
        ConnectivityState.registerNetworkCallback(this)
        PushManager.initialize(this)

        AffiliateTracker.initPrefs(this)
        AffiliateTracker.checkInstallReferrer(this)
        // Analytics are turned on only when the signature check returns false.
        AnalyticsSwitch.setEnabled(!RequestSigner.isTrustedSignature(this))
        // runCatching swallows any exception from cast setup, so startup continues without
        // casting.
        runCatching { CastSetup.init(this, Executors.newSingleThreadExecutor()) }
        SessionManager.init(this)
        SyncPolicy.start()
        PremiumAccessManager.init(this)

        AdConfigRepository.init(this)
        AdFrequencyCap.init(this)

        val providers = mutableListOf<AdProvider>(
            PangleAdProvider(),
            AdMobProvider()
        )

        // The AppLovin provider joins the list only when this literal is non-blank.
        if ("EsffqyQZ_gepG_O88qoO8J4i_M1PkWtTlu9QfvRhiAsCUTB8B9MgSqUpeCsnRMO1UoyZf9gLGTk8Vt9oQp6TMb".isNotBlank()) {
            providers.add(AppLovinProvider())
        }

        // The providers are passed in list order: Pangle, AdMob, then AppLovin if it was added.
        AdManager.initialize(this, *providers.toTypedArray())

        registerLifecycleTracking()
    }

    private fun registerLifecycleTracking() {
        registerActivityLifecycleCallbacks(ForegroundTracker())
    }

    // Requests an "app_open" ad whenever the app comes back to the foreground after the first launch.
    class ForegroundTracker : Application.ActivityLifecycleCallbacks {
        /**
         * Goes back to 0 only when every started activity has stopped, which marks the app going
         * to background.
         */
        private var startedCount = 0
        private var hasStarted = false
        private var pendingAppOpen = false
        private var isChangingConfig = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityResumed(activity: Activity) {
            if (pendingAppOpen) {
                pendingAppOpen = false
                AdManager.showAdAndNotify("app_open", activity) {}
            }
        }
        /**
         * Trace: first launch sees count 0 with hasStarted false, so no ad. After Home, onStop
         * brings the count to 0. On return the count is 0 and hasStarted is true, so the ad is
         * flagged. On rotation the old activity stops with isChangingConfig true, so no ad is
         * flagged.
         */
        override fun onActivityStarted(activity: Activity) {
            if (startedCount == 0) {
                if (hasStarted && !isChangingConfig) {
                    pendingAppOpen = true
                }
                hasStarted = true
            }
            startedCount++
        }
        override fun onActivityStopped(activity: Activity) {
            isChangingConfig = activity.isChangingConfigurations
            // The guard keeps the count from going below zero if a stop arrives without a matching
            // start.
            if (startedCount > 0) startedCount--
        }
    }

    // Low-RAM devices and devices below API 26 get a smaller share of memory for the cache.
    private fun buildImageLoader(app: Application): MemoryCache {
        // If the service lookup fails, the device counts as not low-RAM.
        val isLow = runCatching {
            val am = app.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            am.isLowRamDevice
        }.getOrDefault(false)

        return MemoryCache.Builder(app)
            .maxSizePercent(if (isLow || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 0.15 else 0.25)
            .build()
    }

    private fun buildDiskCache(app: Application): DiskCache {
        return DiskCache.Builder()
            .directory(app.cacheDir.resolve("image_cache"))
            .maxSizeBytes(256L * 1024 * 1024)
            .build()
    }

    override fun newImageLoader(): ImageLoader {
        // Coil registers its own network fetcher after the app's components.
        val imageRegistry = ComponentRegistry.Builder()
            .add(TmdbMetadata())

        val appCtx = this

        return ImageLoader.Builder(appCtx)
            .components(imageRegistry.build())
            .memoryCache { buildImageLoader(appCtx) }
            .diskCache { buildDiskCache(appCtx) }
            .logger(null)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .crossfade(220)
            .build()
    }
}
