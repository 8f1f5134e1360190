/*
 * Click handler for a plan card that first marks auto scroll paused, then reports the plan's code.
 */
package app.ui.premium

import androidx.compose.runtime.MutableState
import com.miritro.app.models.PremiumPlanDetail

internal class PlanSelectAction(
    private val detail: PremiumPlanDetail,
    private val onPlanSelected: (String) -> Unit,
    private val autoScrollPaused: MutableState<Boolean>
) : () -> Unit {

    fun onSelect() {
        setAutoScrollPaused(autoScrollPaused, true)
        // A plan with a null code still pauses scrolling but triggers no selection.
        detail.code?.let { onPlanSelected(it) }
    }

    override fun invoke() {
        onSelect()
    }
}
