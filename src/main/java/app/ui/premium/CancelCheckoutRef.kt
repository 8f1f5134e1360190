/*
 * Forwards each zero-argument call to PremiumViewModel.cancelCheckout as a callback.
 */
package app.ui.premium

internal class CancelCheckoutRef(private val viewModel: PremiumViewModel) : Function0<Unit> {
    override operator fun invoke() = viewModel.cancelCheckout()
}
