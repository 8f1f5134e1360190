/*
 * Wraps the mission list and its summary; either may be null.
 */
package com.miritro.app.models

data class SocialMissionsData(
    val missions: List<SocialMission>?,
    val summary: SocialMissionsSummary?
)
