/*
 * Builds a one-shot snapshot of device characteristics as a MetricsHardwareSignals: codec counts,
 * camera properties, battery state, VPN status, boot count, selected system properties, and file
 * and mount presence checks. collectHardwareSignals runs each reader once in a fixed order and
 * times the whole pass. /proc/mounts is read once and handed to readFileSignals. Each reader
 * catches its own exceptions and falls back to null, an empty string, false or -1, so one failing
 * probe does not lose the rest. Most string fields are length-capped.
 */
package app.device

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import com.miritro.app.data.remote.dto.MetricsBatterySignals
import com.miritro.app.data.remote.dto.MetricsCameraSignals
import com.miritro.app.data.remote.dto.MetricsCodecSignals
import com.miritro.app.data.remote.dto.MetricsFileSignals
import com.miritro.app.data.remote.dto.MetricsHardwareSignals
import com.miritro.app.data.remote.dto.MetricsPropertySignals
import com.miritro.app.data.remote.dto.MetricsVpnSignals
import java.io.File
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

object HardwareSignalCollector {
    /**
     * System services and the battery lookup use the application context. probeWindowMs is the
     * elapsed time of all reads, clamped to 0..60000 so it fits an Int; for example, 250 ms of
     * reads reports 250.
     */
    fun collectHardwareSignals(context: Context): MetricsHardwareSignals {
        val startedAt = SystemClock.elapsedRealtime()
        val appContext = context.applicationContext
        val mounts = readProcMounts()
        val codecs = readCodecSignals()
        val cameras = readCameraSignals(appContext)
        val batteryInfo = readBatterySignals(appContext)
        val vpnInfo = readVpnSignals(appContext)
        val properties = readPropertySignals()
        val files = readFileSignals(mounts)
        val elapsed = (SystemClock.elapsedRealtime() - startedAt).coerceIn(0L, 60_000L)

        return MetricsHardwareSignals(
            probeWindowMs = elapsed.toInt(),
            codecs = codecs,
            cameras = cameras,
            batteryInfo = batteryInfo,
            vpnInfo = vpnInfo,
            bootCount = runCatching {
                // Gives -1 both when the global boot counter is missing and when reading it
                // throws.
                Settings.Global.getInt(appContext.contentResolver, Settings.Global.BOOT_COUNT, -1).toLong()
            }.getOrDefault(-1L),
            properties = properties,
            files = files
        )
    }

    /**
     * Counts every codec and classifies each by the software and vendor tests. Before API 29,
     * vendor is exactly the complement of software, so the two counts add up to the total. The
     * LinkedHashSet keeps up to 8 distinct shortened names in first-seen order. Any exception
     * gives null.
     */
    private fun readCodecSignals(): MetricsCodecSignals? {
        return runCatching {
            val list = MediaCodecList(MediaCodecList.ALL_CODECS)
            val codecs = list.codecInfos ?: emptyArray()
            var softwareOnly = 0
            var vendor = 0
            val samples = linkedSetOf<String>()

            for (codec in codecs) {
                val name = codec.name.orEmpty()
                if (isSoftwareCodec(codec, name)) softwareOnly++
                if (isVendorCodec(codec, name)) vendor++
                shortCodecName(name)?.let(samples::add)
            }

            MetricsCodecSignals(
                totalCodecs = codecs.size,
                vendorCodecs = vendor,
                softwareCodecs = softwareOnly,
                sampleSccNames = samples.toList().take(8)
            )
        }.getOrNull()
    }

    /**
     * Returns a zero-count result when the camera service is unavailable. count is the size of the
     * full id list, but only the first 8 ids are inspected and any id whose characteristics throw
     * is skipped, so facing and levels can be shorter than count.
     */
    private fun readCameraSignals(context: Context): MetricsCameraSignals? {
        return runCatching {
            val hasFeature = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
                ?: return@runCatching MetricsCameraSignals(
                    hasFeature = hasFeature,
                    count = 0,
                    facing = emptyList(),
                    hardwareLevel = emptyList(),
                    pixelRatioTimes100 = null
                )

            val ids = manager.cameraIdList
            val facing = mutableListOf<String>()
            val levels = mutableListOf<String>()
            var pixelRatioSum = 0
            var samples = 0

            for (id in ids.take(8)) {
                val chars = runCatching { manager.getCameraCharacteristics(id) }.getOrNull() ?: continue
                samples++
                facing += lensFacingName(chars.get(CameraCharacteristics.LENS_FACING))
                levels += hardwareLevelName(chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL))
                val physical = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                val pixel = chars.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                val focal = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                if (physical != null && pixel != null && focal != null && focal.isNotEmpty()) {
                    // pixelRatioTimes100 ends up as the number of inspected cameras that report a
                    // physical size, a pixel array and at least one focal length; it is null when
                    // no camera could be inspected.
                    pixelRatioSum++
                }
            }

            MetricsCameraSignals(
                hasFeature = hasFeature,
                count = ids.size,
                facing = facing,
                hardwareLevel = levels,
                pixelRatioTimes100 = if (samples > 0) pixelRatioSum else null
            )
        }.getOrNull()
    }

    /**
     * Keeps the first two dot-separated segments, capped at 24 characters:
     * "c2.android.aac.decoder" becomes "c2.android". A name without dots is kept whole, and a
     * blank name gives null.
     */
    private fun shortCodecName(raw: String): String? {
        val clean = raw.trim()
        if (clean.isEmpty()) return null
        val parts = clean.split(".")
        return parts.take(if (parts.size >= 2) 2 else 1).joinToString(".").take(24)
    }

    private fun readBatterySignals(context: Context): MetricsBatterySignals? {
        return runCatching {
            // Registering a null receiver for the sticky battery broadcast returns its last intent
            // without keeping a registration; a null intent gives a null result.
            val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?: return@runCatching null

            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // The level is a percentage of scale: level 45 with scale 50 gives 90. A negative
            // level or a non-positive scale gives -1.
            val safeLevel = if (level >= 0 && scale > 0) {
                ((level * 100f / scale).toInt()).coerceIn(0, 100)
            } else {
                -1
            }

            // Voltage and temperature (in tenths of a degree) are clamped to fixed ranges,
            // technology is capped at 16 characters, and present defaults to true when the extra
            // is missing.
            MetricsBatterySignals(
                level = safeLevel,
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN),
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0),
                voltageMv = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0).coerceIn(0, 20_000),
                temperatureDeciC = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0).coerceIn(-500, 1500),
                technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY).orEmpty().take(16),
                present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true)
            )
        }.getOrNull()
    }

    /**
     * vpnActive looks only at the active network's VPN transport. Separately, interfaces lists up
     * to 8 distinct interface names starting with tun, tap or ppp, ignoring case. If the interface
     * enumeration is null, Collections.list throws and the whole result becomes null.
     */
    private fun readVpnSignals(context: Context): MetricsVpnSignals? {
        return runCatching {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val active = manager?.activeNetwork
            val caps = active?.let { manager?.getNetworkCapabilities(it) }
            val vpnActive = caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true

            val names = Collections.list(NetworkInterface.getNetworkInterfaces())
                .asSequence()
                .mapNotNull { it.name?.trim() }
                .filter { it.matches(Regex("^(tun|tap|ppp).*", RegexOption.IGNORE_CASE)) }
                .distinct()
                .take(8)
                .toList()

            MetricsVpnSignals(
                vpnActive = vpnActive,
                interfaces = names
            )
        }.getOrNull()
    }

    /**
     * Each system property goes through getSystemProperty with its own length cap.
     * boardFingerprint holds the supported ABIs joined by commas, capped at 96 characters.
     */
    private fun readPropertySignals(): MetricsPropertySignals {
        return MetricsPropertySignals(
            qemuProp = getSystemProperty("ro.kernel.qemu", 8),
            hardware = Build.HARDWARE.orEmpty().take(32),
            boardFingerprint = Build.SUPPORTED_ABIS.joinToString(",").take(96),
            nativeBridge = getSystemProperty("ro.dalvik.vm.native.bridge", 64),
            verifiedBoot = getSystemProperty("ro.boot.verifiedbootstate", 16),
            secure = getSystemProperty("ro.secure", 4),
            debuggable = getSystemProperty("ro.debuggable", 4),
            tags = Build.TAGS.orEmpty().take(32)
        )
    }

    /**
     * Every flag is either a path-existence test or a search of the mounts text passed in, so an
     * empty mounts string makes the mount-based checks false. pveMounted is true when any line
     * contains " 9p " or, ignoring case, "9p2000".
     */
    private fun readFileSignals(procMounts: String): MetricsFileSignals {
        val qemuPipe = fileExists("/dev/qemu_pipe")
        val goldfishPipe = fileExists("/dev/goldfish_pipe")
        val qemudSocket = fileExists("/system/bin/qemud") || fileExists("/dev/socket/qemud")
        val genyd = fileExists("/dev/socket/genyd") || fileExists("/dev/socket/baseband_genyd")
        val virtualBox = fileExists("/system/lib/libvboxsf.so") ||
            fileExists("/system/lib64/libvboxsf.so") ||
            procMounts.contains("vboxsf", ignoreCase = true)
        val pveMounted = procMounts.lines().any {
            it.contains(" 9p ") || it.contains("9p2000", ignoreCase = true)
        }

        return MetricsFileSignals(
            qemuPipe = qemuPipe,
            goldfishPipe = goldfishPipe,
            qemud = qemudSocket,
            genyd = genyd,
            virtualBox = virtualBox,
            pveMounted = pveMounted
        )
    }

    /**
     * On API 29 and later the platform flag decides. Earlier versions match name prefixes after
     * lowercasing with Locale.US, so the result does not depend on the device locale.
     */
    private fun isSoftwareCodec(info: MediaCodecInfo, name: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            info.isSoftwareOnly
        } else {
            val n = name.lowercase(Locale.US)
            n.startsWith("omx.google.") || n.startsWith("c2.android.") || n.startsWith("c2.google.") || n.startsWith("omx.ffmpeg.")
        }
    }

    /**
     * Before API 29 there is no vendor flag, so every codec not matched as software counts as
     * vendor.
     */
    private fun isVendorCodec(info: MediaCodecInfo, name: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            info.isVendor
        } else {
            !isSoftwareCodec(info, name)
        }
    }

    /**
     * Null or unlisted values map to "unknown".
     */
    private fun lensFacingName(value: Int?): String {
        return when (value) {
            CameraCharacteristics.LENS_FACING_FRONT -> "front"
            CameraCharacteristics.LENS_FACING_BACK -> "back"
            CameraCharacteristics.LENS_FACING_EXTERNAL -> "external"
            else -> "unknown"
        }
    }

    /**
     * Null or unlisted levels map to "unknown".
     */
    private fun hardwareLevelName(value: Int?): String {
        return when (value) {
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> "legacy"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> "limited"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL -> "full"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 -> "level3"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL -> "external"
            else -> "unknown"
        }
    }

    /**
     * Any exception from the existence check counts as absent.
     */
    private fun fileExists(path: String): Boolean {
        return runCatching { File(path).exists() }.getOrDefault(false)
    }

    /**
     * Calls the non-public android.os.SystemProperties.get through reflection and trims the value
     * to maxLen characters. A missing class or method, or a failed call, returns an empty string.
     */
    private fun getSystemProperty(key: String, maxLen: Int): String {
        return runCatching {
            val clazz = Class.forName("android.os.SystemProperties")
            val getter = clazz.getMethod("get", String::class.java)
            val value = getter.invoke(null, key) as? String
            value.orEmpty().trim().take(maxLen)
        }.getOrDefault("")
    }

    /**
     * Reads the whole file and then keeps the first 65536 characters. An unreadable file gives an
     * empty string, which readFileSignals treats as no matching mounts.
     */
    private fun readProcMounts(): String {
        return runCatching {
            File("/proc/mounts").bufferedReader().use { it.readText().take(65536) }
        }.getOrDefault("")
    }
}
