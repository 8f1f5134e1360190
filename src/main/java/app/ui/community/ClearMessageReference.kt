/*
 * Wraps the view model's clearMessage call as a no-argument function value.
 */
package app.ui.community

internal class ClearMessageReference(
    @JvmField
    internal val viewModel: CommunityViewModel,
) : () -> Unit {
    override operator fun invoke() {
        this.viewModel.clearMessage()
    }
}
