package app.util

import android.app.ActivityManager
import android.content.Context

/** Coarse memory class of the device, for the telemetry tier. */
object DeviceMemory {
    // Devices with at least this much RAM count as having enough memory.
    private const val ENOUGH_MEMORY_BYTES = 4L * 1024 * 1024 * 1024

    fun isLowRamDevice(context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true

    fun hasEnoughMemory(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return info.totalMem >= ENOUGH_MEMORY_BYTES
    }
}
