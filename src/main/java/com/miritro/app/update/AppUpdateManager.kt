/*
 * Checks a remote server for a newer build of the app, downloads the APK and hands it to the
 * system package installer. checkVersionOnline first calls resolveActiveBackendUrl, and either one
 * can overwrite the volatile BACKEND_URL, which the download and browser fallbacks read later. The
 * resolved URL and the dismissed version are both kept in the "miritro_update_prefs" shared
 * preferences. downloadAndInstallApk streams the response to a file, then checks its size, ZIP
 * header, package name, signer and version code before calling installApk, and some failed checks
 * retry by calling itself again. Progress and error callbacks always run on the main dispatcher.
 */
package com.miritro.app.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * A singleton, so BACKEND_URL and the HTTP client are shared by every caller and coroutine in the
 * process.
 */
object AppUpdateManager {
    const val DEFAULT_FALLBACK_BACKEND = "https://app-backend.example"
/**
 * Both anchors and the mirror are compile-time strings built from DEFAULT_FALLBACK_BACKEND, so
 * they do not follow later changes to BACKEND_URL.
 */
const val GITHUB_BACKEND_URL_TXT = "${DEFAULT_FALLBACK_BACKEND}/miritro_backend_url.txt"
const val GITHUB_CONFIG_URL = "${DEFAULT_FALLBACK_BACKEND}/miritro_config.json"
const val GITHUB_APK_MIRROR = "${DEFAULT_FALLBACK_BACKEND}/download/apk"

    /**
     * The getter returns a fixed number, which getInstalledVersionCode uses both as a floor and as
     * its failure value.
     */
    val CURRENT_VERSION_CODE: Int
        get() = 66

    /**
     * Used only by getInstalledVersionName, as its result when the package name is null or blank
     * or the lookup throws.
     */
    val CURRENT_VERSION_NAME: String
        get() = ""


    // @Volatile so resolveActiveBackendUrl() can update it from an IO coroutine
    @Volatile
    var BACKEND_URL: String = DEFAULT_FALLBACK_BACKEND

    /**
     * One client serves anchor resolution, the version check and the APK download. The timeouts
     * cover connecting and the gaps between reads, so a long download that keeps receiving data is
     * not cut off by them.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    // ==== PERSISTENT DISMISSAL LOGIC ====

    /**
     * Returns true if the user has already dismissed the dialog for this [versionCode]
     * or a later one.
     */
    fun isUpdateDismissed(context: Context, versionCode: Int): Boolean {
        return try {
            val prefs = context.getSharedPreferences("miritro_update_prefs", Context.MODE_PRIVATE)
            // A missing key reads as 0. For example, a stored 70 hides the dialog for versions up
            // to 70 but not for 71.
            val dismissedVersion = prefs.getInt("dismissed_version_code", 0)
            dismissedVersion >= versionCode
        } catch (e: Exception) {
            // If the preferences can't be read, the dialog is shown rather than hidden.
            false
        }
    }

    /**
     * Persistently records that the user has dismissed the update for [versionCode].
     */
    fun setUpdateDismissed(context: Context, versionCode: Int) {
        // The value is overwritten, not maximised, so dismissing a lower version after a higher
        // one lowers the threshold. apply() writes asynchronously.
        try {
            context.getSharedPreferences("miritro_update_prefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("dismissed_version_code", versionCode)
                .apply()
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Clears the dismissed flag.
     */
    fun clearUpdateDismissed(context: Context) {
        // With the key removed, isUpdateDismissed falls back to 0 and treats every positive
        // version as not dismissed.
        try {
            context.getSharedPreferences("miritro_update_prefs", Context.MODE_PRIVATE)
                .edit()
                .remove("dismissed_version_code")
                .apply()
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Returns the installed version code of MiriTro on this device, never lower than [CURRENT_VERSION_CODE].
     */
    fun getInstalledVersionCode(context: Context): Int {
        return try {
            // API 33 and above take the PackageInfoFlags overload, and older releases take the
            // int-flag overload.
            val pInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName, android.content.pm.PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            @Suppress("DEPRECATION")
            val code = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // longVersionCode carries versionCodeMajor in its upper 32 bits, and toInt keeps
                // only the lower 32 bits, which hold versionCode.
                pInfo.longVersionCode.toInt()
            } else {
                pInfo.versionCode
            }
            // For example, if the package reports a code below CURRENT_VERSION_CODE the constant
            // is returned, and a higher reported code is returned as is.
            maxOf(code, CURRENT_VERSION_CODE)
        } catch (e: Exception) {
            CURRENT_VERSION_CODE
        }
    }

    /**
     * Returns the actual installed native VersionName of MiriTro on this device.
     */
    fun getInstalledVersionName(context: Context): String {
        return try {
            // Unlike getInstalledVersionCode, this uses the int-flag overload on every API level.
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            pInfo.versionName?.takeIf { it.isNotBlank() }?.let { "$it" } ?: CURRENT_VERSION_NAME
        } catch (e: Exception) {
            CURRENT_VERSION_NAME
        }
    }

    /**
     * Pulls the latest active backend URL from the anchor points and persists it for later launches.
     * Falls back to the current [BACKEND_URL] when no anchor yields a usable URL.
     */
    suspend fun resolveActiveBackendUrl(context: Context? = null): String = withContext(Dispatchers.IO) {
        // Plain-text and JSON anchors
        val UNIVERSAL_ANCHORS = listOf(
            GITHUB_BACKEND_URL_TXT,
            GITHUB_CONFIG_URL
        )

        // Restore the last resolved backend
        if (context != null) {
            // The cached URL is loaded before any network call. If every anchor then fails, the
            // method returns the last good URL instead of the default.
            try {
                val prefs = context.getSharedPreferences("miritro_update_prefs", Context.MODE_PRIVATE)
                val savedBackend = prefs.getString("resolved_backend_url", null)
                // Only values starting with "http" are accepted. Trailing slashes are stripped so
                // that later "$BACKEND_URL/..." joins don't produce a double slash.
                if (!savedBackend.isNullOrBlank() && savedBackend.startsWith("http")) {
                    BACKEND_URL = savedBackend.trimEnd('/')
                }
            } catch (e: Exception) {
                // Ignore
            }
        }

        // Anchors are tried in list order, and the first one that yields a usable URL ends the
        // loop.
        for (anchorUrl in UNIVERSAL_ANCHORS) {
            try {
                val request = Request.Builder().url(anchorUrl).build()
                // execute() blocks, which is why the whole body runs on Dispatchers.IO.
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    // A null body moves on to the next anchor.
                    val rawText = response.body?.string()?.trim() ?: continue
                    var parsedUrl: String? = null

                    // The shape of the body picks the parser. A JSON object is read for
                    // active_backend_url first and then backend_url, and plain text uses its first
                    // line that starts with "http".
                    if (rawText.startsWith("{")) {
                        val json = JSONObject(rawText)
                        parsedUrl = json.optString("active_backend_url").takeIf { it.isNotBlank() }
                            ?: json.optString("backend_url", "")
                    } else if (rawText.startsWith("http")) {
                        parsedUrl = rawText.lines().firstOrNull { it.trim().startsWith("http") }?.trim()
                    }

                    // A JSON value that doesn't start with "http" is rejected here, and the loop
                    // goes on to the next anchor.
                    if (!parsedUrl.isNullOrBlank() && parsedUrl.startsWith("http")) {
                        val cleanUrl = parsedUrl.trimEnd('/')
                        BACKEND_URL = cleanUrl
                        
                        // Save for the next launch
                        if (context != null) {
                            try {
                                val prefs = context.getSharedPreferences("miritro_update_prefs", Context.MODE_PRIVATE)
                                // The cleaned form is stored, so the restore step at the top reads
                                // it back unchanged.
                                prefs.edit().putString("resolved_backend_url", cleanUrl).apply()
                            } catch (e: Exception) {
                                // Ignore
                            }
                        }
                        Log.i("AppUpdateManager", "Dynamically resolved active backend: $cleanUrl")
                        return@withContext cleanUrl
                    }
                }
            } catch (e: Exception) {
                // Network failures and malformed JSON are only logged, and the loop continues.
                Log.w("AppUpdateManager", "Anchor resolution skipped for $anchorUrl: ${e.message}")
            }
        }
        // This is the restored cached URL, the value already held by BACKEND_URL, or the default.
        return@withContext BACKEND_URL
    }

    /**
     * Fetch the latest app version details from the MiriTro App Version Control server.
     * Returns null when no endpoint answers with usable data.
     */
    suspend fun checkVersionOnline(context: Context? = null): AppVersionInfo? = withContext(Dispatchers.IO) {
        // Resolve the active backend first
        resolveActiveBackendUrl(context)

        // The list is built after resolution, so its first entry uses the freshly resolved
        // BACKEND_URL. When that equals the default, the same endpoint is tried twice. The
        // emulator host can be replaced through the "miritro.emulator.host" system property.
        val urlsToTry = listOf(
            "$BACKEND_URL/api/app/version",
            GITHUB_CONFIG_URL,
            "$DEFAULT_FALLBACK_BACKEND/api/app/version",
            "https://app-backend-alt.example/api/app/version",
            "http://${System.getProperty("miritro.emulator.host", "10.0.2.2")}:8080/api/app/version",  // Emulator host loopback
            "http://localhost:8080/api/app/version"   // Device loopback
        )

        // The first 2xx response whose body parses as a JSON object is returned. HTTP errors,
        // parse errors and network failures all fall through to the next URL.
        for (url in urlsToTry) {
            try {
                val request = Request.Builder()
                    .url(url)
                    .build()

                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    val responseBody = response.body?.string() ?: continue
                    // JSONObject throws when the body isn't a JSON object, and the catch below
                    // moves on to the next URL.
                    val json = JSONObject(responseBody)
                    
                    // Pick up a backend URL change from the response
                    val detectedUrl = json.optString("active_backend_url").takeIf { it.isNotBlank() } 
                        ?: json.optString("backend_url", "")
                        
                    // A backend URL in the response replaces the resolved one and is cached, so
                    // defaultDownloadUrl below and later downloads use it.
                    if (detectedUrl.isNotBlank() && detectedUrl.startsWith("http")) {
                        val cleanUrl = detectedUrl.trimEnd('/')
                        BACKEND_URL = cleanUrl
                        if (context != null) {
                            try {
                                val prefs = context.getSharedPreferences("miritro_update_prefs", Context.MODE_PRIVATE)
                                prefs.edit().putString("resolved_backend_url", cleanUrl).apply()
                            } catch (e: Exception) {
                                // Ignore
                            }
                        }
                    }

                    // Determine fallback download URL relative to the discovered backend
                    val defaultDownloadUrl = "$BACKEND_URL/download/apk"
                    // download_url takes precedence over apk_url.
                    var serverUrl = json.optString("download_url").takeIf { it.isNotBlank() }
                        ?: json.optString("apk_url", "")
                    
                    // Route blank or tmpfiles.org URLs to the backend's download endpoint
                    if (serverUrl.isBlank() || serverUrl.contains("tmpfiles.org")) {
                        // This mirrors the redirect in downloadAndInstallApk, so the URL stored in
                        // the result already points at the backend endpoint.
                        serverUrl = defaultDownloadUrl
                    }

                    // Missing fields fall back to defaults: version code 1, an empty name, a fixed
                    // changelog and not forced.
                    return@withContext AppVersionInfo(
                        json.optInt("version_code", 1),
                        json.optString("version_name", ""),
                        serverUrl,
                        json.optString("changelog", "New stability and performance improvements."),
                        json.optBoolean("is_forced", false)
                    )
                }
            } catch (e: Exception) {
                // Try the next endpoint
            }
        }
        // Reached only when every URL failed or gave an unusable response.
        return@withContext null
    }

    /** Downloads and installs [info]'s APK; [onComplete] gets the error, if any. */
    suspend fun downloadAndInstallUpdate(
        context: Context,
        info: AppVersionInfo?,
        onProgress: (Float) -> Unit,
        onComplete: (String?) -> Unit
    ) {
        // A null info returns silently, and neither callback fires.
        if (info == null) return
        // onComplete receives only error messages. A successful download launches the installer
        // without calling it.
        downloadAndInstallApk(context, info.downloadUrl, info.versionCode, onProgress, onComplete)
    }

    /**
     * Downloads the APK from the given URL and installs it automatically!
     */
    suspend fun downloadAndInstallApk(
        context: Context,
        downloadUrl: String,
        targetVersionCode: Int = 0,
        onProgress: (Float) -> Unit,
        onError: (String) -> Unit
    ): Unit = withContext(Dispatchers.IO) {
        try {
            // Redirect blank or tmpfiles.org URLs to the backend's download endpoint
            var resolvedUrl = downloadUrl.trim()
            // The check runs on the trimmed URL, so a URL made only of whitespace also falls back
            // to the backend endpoint.
            if (resolvedUrl.isEmpty() || resolvedUrl.contains("tmpfiles.org")) {
                resolvedUrl = "$BACKEND_URL/download/apk"
            }
            // Cache-busting timestamp; resolvedUrl stays unchanged for the fallback checks below
            val separator = if (resolvedUrl.contains("?")) "&" else "?"
            // For example, ".../download/apk" becomes ".../download/apk?<millis>", and a URL that
            // already has a query gets "&<millis>" instead.
            val requestUrl = "$resolvedUrl$separator${System.currentTimeMillis()}"

            // Browser-like User-Agent and no-cache headers
            val request = Request.Builder()
                .url(requestUrl)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) MiriTro-Updater/1.3")
                .header("Accept", "application/vnd.android.package-archive, */*")
                .header("Cache-Control", "no-cache, no-store, must-revalidate")
                .header("Pragma", "no-cache")
                .build()

            val response = client.newCall(request).execute()
            // On a non-2xx response from a custom URL, the method retries once with the backend
            // endpoint. The recursion stops because the retry's resolvedUrl equals one of the two
            // compared values.
            if (!response.isSuccessful) {
                // A custom URL failed: fall back to the backend's download endpoint
                if (resolvedUrl != "$BACKEND_URL/download/apk" && 
                    resolvedUrl != "https://app-backend.example/download/apk") {
                    val defaultUrl = if (BACKEND_URL.isNotBlank()) "$BACKEND_URL/download/apk" else "https://app-backend.example/download/apk"
                    return@withContext downloadAndInstallApk(context, defaultUrl, targetVersionCode, onProgress, onError)
                }
                // Reached when the backend endpoint itself returned an error.
                withContext(Dispatchers.Main) { onError("Download failed with HTTP ${response.code}") }
                return@withContext
            }

            val body = response.body
            if (body == null) {
                withContext(Dispatchers.Main) { onError("Empty download stream received") }
                return@withContext
            }

            // contentLength is -1 when the server sends no length, and then no progress is
            // reported.
            val contentLength = body.contentLength()
            val inputStream = body.byteStream()
            
            // Designate APK file location dynamically
            val targetDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir
            // For example, a target of 70 gives MiriTro_v70.apk, and a target of 0 or less gives
            // the generic name.
            val fileName = if (targetVersionCode > 0) "MiriTro_v$targetVersionCode.apk" else "MiriTro_update.apk"
            val apkFile = File(targetDir, fileName)

            // Remove a previous download with the same name
            if (apkFile.exists()) {
                apkFile.delete()
            }

            val outputStream = FileOutputStream(apkFile)
            val buffer = ByteArray(32768)
            var bytesRead: Int
            var totalBytesRead: Long = 0

            // The file is copied in 32 KB chunks, with one main-thread progress post per chunk.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead
                
                if (contentLength > 0) {
                    // For example, 8 MB received of a declared 20 MB gives 0.4. coerceIn holds the
                    // value at 1 if more bytes arrive than were declared.
                    val progress = totalBytesRead.toFloat() / contentLength.toFloat()
                    withContext(Dispatchers.Main) {
                        onProgress(progress.coerceIn(0f, 1f))
                    }
                }
            }

            // Both streams are closed before the checks below, so the file's length and bytes are
            // final when they are read.
            outputStream.flush()
            outputStream.close()
            inputStream.close()

            // Anything below 2 MB is treated as an error page rather than an APK
            val minApkSize = 2L * 1024L * 1024L // 2 MB
            // The limit is 2,097,152 bytes. onError fires before the retry starts, so a caller can
            // get this message and still see the mirror retry install.
            if (apkFile.length() < minApkSize) {
                withContext(Dispatchers.Main) {
                    onError("Downloaded file is too small (${apkFile.length()} bytes). Retrying with direct server...")
                }
                // Retry from the mirror unless that was the source
                if (resolvedUrl != "https://app-backend.example/download/apk") {
                    // The retry passes the literal mirror URL, so the recursion stops the next
                    // time this check is reached.
                    return@withContext downloadAndInstallApk(context, "https://app-backend.example/download/apk", targetVersionCode, onProgress, onError)
                }
                return@withContext
            }

            // Verify first 4 bytes are PK ZIP header (0x50 0x4B 0x03 0x04)
            var isValidZip = false
            // use() closes the stream. A file shorter than 4 bytes leaves isValidZip false.
            java.io.FileInputStream(apkFile).use { fis ->
                val header = ByteArray(4)
                if (fis.read(header) == 4) {
                    if (header[0] == 0x50.toByte() && header[1] == 0x4B.toByte() && header[2] == 0x03.toByte() && header[3] == 0x04.toByte()) {
                        isValidZip = true
                    }
                }
            }

            if (!isValidZip) {
                // The corrupt file is deleted before reporting the error, so it is not left in the
                // download directory.
                apkFile.delete()
                withContext(Dispatchers.Main) {
                    onError("Corrupted download package detected. Switching to direct mirror...")
                }
                if (resolvedUrl != "https://app-backend.example/download/apk") {
                    return@withContext downloadAndInstallApk(context, "https://app-backend.example/download/apk", targetVersionCode, onProgress, onError)
                }
                return@withContext
            }

            // The package must be this app, signed with the same certificate as the installed build
            if (!matchesInstalledApp(context, apkFile)) {
                // A package name or signer mismatch does not retry. The attempt ends here.
                apkFile.delete()
                withContext(Dispatchers.Main) {
                    onError("Downloaded package is not a valid MiriTro update.")
                }
                return@withContext
            }

            // Make the APK world-readable for the package installer
            apkFile.setReadable(true, false)

            // Reject a downloaded build whose version code is below the target
            if (targetVersionCode > 0) {
                try {
                    // The archive is parsed with GET_ACTIVITIES first and parsed again with no
                    // flags if that returns null.
                    var pInfo = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_ACTIVITIES)
                    if (pInfo == null) {
                        pInfo = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
                    }
                    // As in getInstalledVersionCode, only the lower 32 bits of longVersionCode are
                    // kept.
                    val actualVersionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        pInfo?.longVersionCode?.toInt() ?: 0
                    } else {
                        @Suppress("DEPRECATION")
                        pInfo?.versionCode ?: 0
                    }

                    // Only a known lower build is rejected. For example, with a target of 70, an
                    // archive code of 69 is rejected, 70 or 71 pass, and an unreadable code of 0
                    // passes.
                    if (pInfo != null && actualVersionCode in 1..(targetVersionCode - 1)) {
                        apkFile.delete()
                        
                        // Retry from the mirror unless that was the source
                        if (resolvedUrl != "https://app-backend.example/download/apk") {
                            // The retry again uses the fixed mirror URL, which ends the recursion
                            // on the next pass.
                            android.util.Log.i("AppUpdateManager", "Primary server build ($actualVersionCode) < target ($targetVersionCode). Retrying with GitHub CDN mirror...")
                            return@withContext downloadAndInstallApk(context, "https://app-backend.example/download/apk", targetVersionCode, onProgress, onError)
                        }

                        withContext(Dispatchers.Main) {
                            // Reached when the mirror itself served a build below the target.
                            onError("Server is currently deploying the latest update (v$targetVersionCode). Please wait 1-2 minutes and tap Update Now again.")
                        }
                        return@withContext
                    }
                } catch (e: Exception) {
                    // Ignore, proceed
                }
            }

            // Launch Installation Intent
            withContext(Dispatchers.Main) {
                // installApk shows toasts and starts activities, so it runs on the main
                // dispatcher.
                installApk(context, apkFile)
            }

        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Any exception thrown during this attempt is reported with its localized message.
                // Recursive retries report their own errors through the same onError.
                onError("Failed to download update: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Opens the download link in the web browser, using the backend's download endpoint for blank or tmpfiles.org links.
     */
    fun openBrowserDownload(context: Context, downloadUrl: String = "") {
        try {
            // Uses the same blank and tmpfiles.org redirect as the download path, but adds no
            // cache-busting parameter.
            val finalUrl = if (downloadUrl.isNotBlank() && !downloadUrl.contains("tmpfiles.org")) {
                downloadUrl.trim()
            } else {
                "$BACKEND_URL/download/apk"
            }
            // NEW_TASK lets the browser start from a context that isn't an Activity.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(browserIntent)
        } catch (e: Exception) {
            // Failures such as no app being able to handle the URL are shown as a short toast.
            Toast.makeText(context, "Could not open browser: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true only when the archive's package name equals this app's and its signers match
     * the installed app's. Any exception gives false.
     */
    private fun matchesInstalledApp(context: Context, apkFile: File): Boolean {
        return try {
            val pm = context.packageManager
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES) ?: return false
                if (archive.packageName != context.packageName) return false
                // A missing signingInfo makes the check fail rather than skip.
                val signers = archive.signingInfo?.apkContentsSigners ?: return false
                // Every signer of the archive must be a certificate of the installed package, and
                // an empty signer array fails.
                signers.isNotEmpty() && signers.all {
                    pm.hasSigningCertificate(context.packageName, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509)
                }
            } else {
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
                if (archive.packageName != context.packageName) return false
                @Suppress("DEPRECATION")
                val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                val archiveSigs = archive.signatures?.toSet() ?: return false
                @Suppress("DEPRECATION")
                val installedSigs = installed.signatures?.toSet() ?: return false
                // Before API 28 the two signature sets must be exactly equal, with order ignored.
                archiveSigs.isNotEmpty() && archiveSigs == installedSigs
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Must run on the main thread because it shows toasts. When install permission is missing, it
     * only opens settings and returns, and nothing here retries the install once permission is
     * granted.
     */
    fun installApk(context: Context, apkFile: File) {
        try {
            // Check for Android Unknown Sources permission
            if (!context.packageManager.canRequestPackageInstalls()) {
                Toast.makeText(context, "Please allow 'Install unknown apps' permission to update MiriTro", Toast.LENGTH_LONG).show()
                // Opens this app's own entry in the unknown-sources settings screen.
                val permissionIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${context.packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(permissionIntent)
                return
            }

            // Make the APK readable for the system package installer
            apkFile.setReadable(true, false)

            // The authority must match a FileProvider declared as "<packageName>.provider" whose
            // paths cover the APK's directory. Otherwise getUriForFile throws, and the catch below
            // shows a toast.
            val apkUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                apkFile
            )

            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // The READ grant lets the installer that receives this intent open the content
                // URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // CLEAR_TOP has an effect only when the target activity is already in the task.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            // Explicitly grant URI permissions to all intent-receivers (Package Installer)
            val resInfos = context.packageManager.queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY)
            // Read access is also granted to each package that can handle the intent, in addition
            // to the flag on the intent.
            for (resInfo in resInfos) {
                val pName = resInfo.activityInfo.packageName
                context.grantUriPermission(pName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            context.startActivity(installIntent)
        } catch (e: Exception) {
            // Errors such as a missing provider or no installer activity end as a long toast, with
            // no callback to the caller.
            Toast.makeText(context, "Error starting installation: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
