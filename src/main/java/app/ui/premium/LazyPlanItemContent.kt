/*
 * Renders the plan card at a given lazy list index. The card is flagged selected when its code
 * equals selectedCode and gets a remembered click action built from the shared paused flag.
 */
package app.ui.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.miritro.app.models.PremiumPlanDetail

class LazyPlanItemContent(
    private val plans: List<PremiumPlanDetail>,
    private val selectedCode: String?,
    private val onSelect: (String) -> Unit,
    private val autoScrollPaused: MutableState<Boolean>
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val detail = plans[index]
        val sel = detail.code == selectedCode
        // Keyed on the plan and callback, so recompositions reuse the same action until either of
        // them changes.
        val action = remember(detail, onSelect) {
            PlanSelectAction(detail, onSelect, autoScrollPaused)
        }
        PlanCardDisplay(detail, sel, action)
    }

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        renderItem(scope, index)
    }
}
