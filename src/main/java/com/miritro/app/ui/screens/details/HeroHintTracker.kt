/*
 * Limits the hero hint to six showings, using a count kept in private shared preferences. Callers
 * check shouldShowHeroHint before showing the hint and call recordHintShown after it appears.
 */
package com.miritro.app.ui.screens.details

import android.content.Context

/** Limita quantas vezes a dica do hero é exibida. */
private object HeroHintTracker {
    private const val PREFS = "hero_hints"
    private const val KEY_SHOWN = "shown_count"
    private const val MAX_SHOWN = 6

    fun shouldShowHeroHint(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getInt(KEY_SHOWN, 0) < MAX_SHOWN
    }

    fun recordHintShown(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val count = prefs.getInt(KEY_SHOWN, 0)
        // The count stops at 6, so extra calls never push it past the limit.
        if (count < MAX_SHOWN) {
            prefs.edit().putInt(KEY_SHOWN, count + 1).apply()
        }
    }
}
