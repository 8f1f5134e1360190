/*
 * Enumerates fourteen screens; their ordinals follow this declaration order, so reordering entries
 * changes them.
 */
package com.miritro.app

/** Main navigation destinations */
enum class Screen {
    SPLASH,
    ONBOARDING,
    LOGIN,
    SIGNUP,
    HOME,
    EXPLORE,
    SPORTS,
    DOWNLOADS,
    MY_LIST,
    PROFILE,
    SETTINGS,
    ADMIN,
    DETAIL,
    PLAYER
}
