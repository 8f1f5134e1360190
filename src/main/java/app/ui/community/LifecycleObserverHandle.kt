/*
 * Implements s0_2 so that dispose() calls owner.lifecycle.d with the stored observer.
 */
package app.ui.community

import androidx.lifecycle.o_2
import androidx.lifecycle.r_2
import j1.s0_2

class LifecycleObserverHandle(
    private val owner: r_2,
    private val observer: o_2
) : s0_2 {
    override fun dispose() {
        owner.lifecycle.d(observer)
    }
}
