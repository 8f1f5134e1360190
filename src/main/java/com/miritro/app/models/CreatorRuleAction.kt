/*
 * Data for one scoring action; CreatorRules.pointsFor picks one by id and reads its points.
 */
package com.miritro.app.models

data class CreatorRuleAction(
    val id: String,
    val label: String,
    val points: Int,
    val limitLabel: String? = null
)
