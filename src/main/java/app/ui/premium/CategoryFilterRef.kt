/*
 * Forwards each category, which may be null, to PremiumViewModel.setCategoryFilter.
 */
package app.ui.premium

internal class CategoryFilterRef(private val viewModel: PremiumViewModel) : Function1<String?, Unit> {
    override operator fun invoke(category: String?) = viewModel.setCategoryFilter(category)
}
