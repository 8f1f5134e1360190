package com.miritro.app.data.remote.dto

// Hardware signals of a metrics sync, as app.device.HardwareSignalCollector fills them.

data class MetricsHardwareSignals(
    val probeWindowMs: Int,
    val codecs: MetricsCodecSignals?,
    val cameras: MetricsCameraSignals?,
    val batteryInfo: MetricsBatterySignals?,
    val vpnInfo: MetricsVpnSignals?,
    val bootCount: Long,
    val properties: MetricsPropertySignals,
    val files: MetricsFileSignals,
)

data class MetricsCodecSignals(
    val totalCodecs: Int,
    val vendorCodecs: Int,
    val softwareCodecs: Int,
    val sampleSccNames: List<String>,
)

data class MetricsCameraSignals(
    val hasFeature: Boolean,
    val count: Int,
    val facing: List<String>,
    val hardwareLevel: List<String>,
    val pixelRatioTimes100: Int?,
)

data class MetricsBatterySignals(
    val level: Int,
    val status: Int,
    val plugged: Int,
    val voltageMv: Int,
    val temperatureDeciC: Int,
    val technology: String,
    val present: Boolean,
)

data class MetricsVpnSignals(
    val vpnActive: Boolean,
    val interfaces: List<String>,
)

data class MetricsPropertySignals(
    val qemuProp: String,
    val hardware: String,
    val boardFingerprint: String,
    val nativeBridge: String,
    val verifiedBoot: String,
    val secure: String,
    val debuggable: String,
    val tags: String,
)

data class MetricsFileSignals(
    val qemuPipe: Boolean,
    val goldfishPipe: Boolean,
    val qemud: Boolean,
    val genyd: Boolean,
    val virtualBox: Boolean,
    val pveMounted: Boolean,
)
