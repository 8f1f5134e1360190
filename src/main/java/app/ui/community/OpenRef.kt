/*
 * Zero-argument callback that calls open() on the composer state it wraps.
 */
package app.ui.community

internal class OpenRef(private val pollState: app.ui.community.ComposerState) : Function0<Unit> {
    override fun invoke() {
        pollState.open()
    }
}
