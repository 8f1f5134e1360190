package com.miritro.app.data.remote.dto

/** Body of POST metrics sync, as app.device.DeviceInfoCollector.collect builds it. */
data class MetricsSyncRequest(
    val timestamp: Long,
    val deviceId: String,
    val simCountry: String,
    val networkCountry: String,
    val locale: String,
    val language: String,
    val timezone: String,
    val appVersion: String,
    val simOperator: String,
    val simOperatorName: String,
    val isEmulator: Int,
    val isRooted: Int,
    val fingerprint: String,
    val brand: String,
    val model: String,
    val manufacturer: String,
    val inputMethod: String,
    val hw: MetricsHardwareSignals?,
)
