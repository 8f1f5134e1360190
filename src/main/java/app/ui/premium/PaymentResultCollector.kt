/*
 * Flow collector for UI interactions that calls setAutoScrollPaused with the shared flag and true
 * on each drag start.
 */
package app.ui.premium

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Pausa a rolagem automática assim que o usuário começa a arrastar. */
internal class PaymentResultCollector(
    private val autoScrollPaused: MutableState<Boolean>
) : FlowCollector<Interaction> {

    override suspend fun emit(value: Interaction) {
        // Only DragInteraction.Start acts, and this collector never sets the flag back to false.
        when (value) {
            is DragInteraction.Start -> setAutoScrollPaused(autoScrollPaused, true)
            else -> {}
        }
    }
}
