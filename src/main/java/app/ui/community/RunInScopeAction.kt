/*
 * Lets a no-argument suspend action be used where a scope-taking action is expected, running it on
 * each call.
 */
package app.ui.community

import kotlinx.coroutines.CoroutineScope

internal class RunInScopeAction(
    private val action: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        action.invoke()
    }
}
