/*
 * Pairs one optional TorsaTo with an episodes list typed as Shot.
 */
package com.miritro.app.models

data class TorsaToEpisodesData(
    val series: TorsaTo? = null,
    val episodes: List<Shot> = emptyList()
)
