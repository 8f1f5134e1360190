/*
 * Tap callback for one message row: calls handler.a with b_2.b.f() first, then puts the row's
 * message into selectionState.
 */
package app.chat

import com.miritro.app.models.ChatMessage
import j1.z2_2
import r2.a_2
import r2.b_2

internal class MarkReadAction(
    private val handler: a_2,
    private val row: MessageRow,
    private val selectionState: z2_2<ChatMessage?>
) : Function0<Unit> {
    override fun invoke() {
        handler.a(b_2.b.f())
        selectMessage(selectionState, row.message)
    }
}
