package app.ui.home

import op.l_2

/** No-op item click callback (returns null). Shared singleton. */
object NullItemCallback : l_2<Any?, Any?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
