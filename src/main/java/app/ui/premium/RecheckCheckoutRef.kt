/*
 * Forwards each zero-argument call to PremiumViewModel.recheckCheckout as a callback.
 */
package app.ui.premium

internal class RecheckCheckoutRef(private val viewModel: PremiumViewModel) : Function0<Unit> {
    override operator fun invoke() = viewModel.recheckCheckout()
}
