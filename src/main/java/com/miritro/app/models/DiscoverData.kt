/*
 * Holds a discover result: AI flag, optional intent and search results.
 */
package com.miritro.app.models

data class DiscoverData(
    val ai: Boolean = false,
    val intent: DiscoverIntent? = null,
    val results: List<SearchResult> = emptyList(),
)
