/*
 * Forwards each zero-argument call to PremiumViewModel.startPix as a callback.
 */
package app.ui.premium

internal class StartPixRef(private val viewModel: PremiumViewModel) : Function0<Unit> {
    override operator fun invoke() = viewModel.startPix()
}
