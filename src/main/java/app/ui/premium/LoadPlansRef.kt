/*
 * Forwards each zero-argument call to PremiumViewModel.loadPlans as a callback.
 */
package app.ui.premium

internal class LoadPlansRef(private val viewModel: PremiumViewModel) : Function0<Unit> {
    override operator fun invoke() = viewModel.loadPlans()
}
