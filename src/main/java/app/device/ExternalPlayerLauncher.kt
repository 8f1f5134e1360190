/*
 * Opens a URL in another app, either through the system chooser or in one specific app taken from
 * a target's list of package names. openWithTarget first asks findInstalledPackage for the first
 * installed package. If none is installed, it sends the user to the store listing for the target's
 * storePackage. Otherwise it sends an explicit VIEW intent to that package, and if starting it
 * throws, it retries through the package's launch intent. Each start is wrapped in runCatching, so
 * failures come back as false instead of exceptions, and the object keeps no mutable state.
 */
package app.device

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

object ExternalPlayerLauncher {
    /**
     * Each package list is ordered, and findInstalledPackage returns the first installed entry.
     */
    val webVideoTarget = MediaTarget(
        label = "WebVideo Cast",
        packages = listOf("com.instantbits.cast.webvideo")
    )
    val mxPlayerTarget = MediaTarget(
        label = "MX Player",
        packages = listOf("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.pro")
    )
    val vlcTarget = MediaTarget(
        label = "VLC Player",
        packages = listOf("org.videolan.vlc")
    )
    val admTarget = MediaTarget(
        label = "ADM",
        packages = listOf("com.dv.adm", "com.dv.adm.pay")
    )
    val idmTarget = MediaTarget(
        label = "1DM",
        packages = listOf(
            "idm.internet.download.manager",
            "idm.internet.download.manager.plus"
        )
    )

    fun isTargetInstalled(context: Context, target: MediaTarget): Boolean {
        return findInstalledPackage(context, target) != null
    }

    /**
     * Returns true once the chooser has started; a blank URL or any exception from parsing or
     * startActivity gives false.
     */
    fun openChooser(context: Context, url: String, chooserTitle: String): Boolean {
        if (url.isBlank()) return false
        return runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val chooser = Intent.createChooser(intent, chooserTitle)
            context.startActivity(chooser)
            true
        }.getOrDefault(false)
    }

    fun openWithTarget(
        context: Context,
        url: String,
        target: MediaTarget,
        mimeType: String? = null,
        subject: String? = null
    ): Boolean {
        if (url.isBlank()) return false

        val installedPackage = findInstalledPackage(context, target)
        // Here true means the store path was taken, not that the URL was opened, and the outcome
        // of the store launch is not reported.
        if (installedPackage == null) {
            openInPlayStore(context, target.storePackage)
            return true
        }

        // Data and type are set together when a MIME type is given; the subject travels as a
        // "title" extra only when it is non-blank, and setPackage limits resolution to the
        // installed package found above.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            if (mimeType.isNullOrBlank()) {
                data = Uri.parse(url)
            } else {
                setDataAndType(Uri.parse(url), mimeType)
            }
            if (!subject.isNullOrBlank()) {
                putExtra("title", subject)
            }
            setPackage(installedPackage)
            // NEW_TASK lets this start from a non-Activity context, such as the application
            // context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        val primaryResult = runCatching {
            context.startActivity(intent)
            true
        }
        if (primaryResult.isSuccess) return true

        // Fall back to the package's launch activity, handing it the URL as VIEW data.
        return runCatching {
            // An app with no launch intent makes the whole method return false.
            val fallbackLaunchIntent = context.packageManager.getLaunchIntentForPackage(installedPackage)
                ?: return false

            // The launch intent keeps its component but gets the same action, data, type and title
            // as the first attempt.
            val explicitIntent = fallbackLaunchIntent.apply {
                action = Intent.ACTION_VIEW
                if (mimeType.isNullOrBlank()) {
                    data = Uri.parse(url)
                } else {
                    setDataAndType(Uri.parse(url), mimeType)
                }
                if (!subject.isNullOrBlank()) {
                    putExtra("title", subject)
                }
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(explicitIntent)
            true
        }.getOrDefault(false)
    }

    /**
     * Checks packages in target order and returns the first one for which getPackageInfo succeeds;
     * any exception counts as not installed. API 33 and later use the PackageInfoFlags overload,
     * older versions the int overload.
     */
    private fun findInstalledPackage(context: Context, target: MediaTarget): String? {
        return target.packages.firstOrNull { pkg ->
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo(pkg, 0)
                }
                true
            }.getOrDefault(false)
        }
    }

    /**
     * First tries the market URI pinned to the store app; if that start throws, it opens the https
     * details page in whatever app handles it. If both fail, the failure is silently dropped.
     */
    private fun openInPlayStore(context: Context, packageName: String) {
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).apply {
            setPackage("com.android.vending")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val webIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        runCatching { context.startActivity(marketIntent) }
            .onFailure { runCatching { context.startActivity(webIntent) } }
    }
}
