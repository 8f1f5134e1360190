/*
 * Forwards each affiliate code it is called with to PremiumViewModel.setAffiliateCode.
 */
package app.ui.premium

internal class AffiliateCodeRef(private val viewModel: PremiumViewModel) : Function1<String, Unit> {
    override operator fun invoke(code: String) = viewModel.setAffiliateCode(code)
}
