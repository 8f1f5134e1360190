package app.ui.home

import com.miritro.app.models.TorsaTo
import op.a_2
import op.l_2
import yo.m0_2

/** Routes a TorsaTo click through the provided callback. */
internal class TorsaToClickAction(
    val callback: l_2<Any?, Any?>,
    val series: TorsaTo
) : a_2<Any?> {
    fun perform() {
        // The id is read from the captured series each time the action runs.
        callback.invoke(series.id)
    }

    override fun invoke(): Any? {
        perform()
        return m0_2.a
    }
}
