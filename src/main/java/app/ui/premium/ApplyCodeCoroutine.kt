/*
 * Holds a repository and a code as a suspend function of a CoroutineScope; invoking it passes the
 * code to the repository's f and ignores the scope.
 */
package app.ui.premium

import g1.b9
import kotlinx.coroutines.CoroutineScope

internal class ApplyCodeCoroutine(
    private val repository: b9,
    private val code: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        repository.f(code)
    }
}
