/*
 * Click handler that passes its fixed series to onSelect.
 */
package app.torsato

import com.miritro.app.models.TorsaTo

private class SeriesClickAction(
    private val onSelect: (TorsaTo) -> Unit,
    private val series: TorsaTo,
) : () -> Unit {
    override fun invoke() {
        onSelect(series)
    }
}
