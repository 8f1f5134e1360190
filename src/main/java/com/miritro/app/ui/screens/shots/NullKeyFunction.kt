/*
 * Index-only key function that reads items[index], so bad indexes throw, and returns null.
 */
package com.miritro.app.ui.screens.shots

import com.miritro.app.models.Shot

class NullKeyFunction(private val items: List<Pair<Int, Shot>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
