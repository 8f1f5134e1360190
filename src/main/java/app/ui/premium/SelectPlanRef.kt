/*
 * Forwards each plan id it is called with to PremiumViewModel.selectPlan.
 */
package app.ui.premium

internal class SelectPlanRef(private val viewModel: PremiumViewModel) : Function1<String, Unit> {
    override operator fun invoke(planId: String) = viewModel.selectPlan(planId)
}
