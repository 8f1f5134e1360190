/*
 * Holds one sport match as a data class of read-only properties covering its teams, tournament,
 * images, status, start time, user agent and per-language stream maps.
 */
package com.miritro.app.data.model

/**
 * With only the required fields given, status is LIVE and every collection is empty.
 */
data class SportMatchItem(
    val id: String,
    val title: String,
    val matchName: String,
    val tournament: String,
    val category: String,
    val team1: String,
    val team2: String,
    val team1Flag: String = "",
    val team2Flag: String = "",
    val bannerUrl: String = "",
    val status: String = "LIVE",
    val startTime: String = "",
    val userAgent: String = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36",
    val languages: List<String> = emptyList(),
    val streamsByLanguage: Map<String, Map<String, String>> = emptyMap(),
    val defaultStreamUrl: String = ""
)
