/*
 * Holds every field the Premium screen reads: VIP status, plan loading, affiliate code checking
 * and Pix checkout progress. The derived plan lists and lookups are computed once per instance, so
 * each copy recomputes them.
 */
package app.ui.premium

import app.auth.PixCharge
import com.miritro.app.models.PremiumPlanDetail

/**
 * Estado imutável da tela Premium.
 */
data class PremiumUiState(
    val isVip: Boolean = false,
    val vipUntil: String? = null,
    val vipDaysLeft: Int? = null,
    val vipPlanName: String? = null,

    val loadingPlans: Boolean = true,
    val plans: List<PremiumPlanDetail> = emptyList(),
    val plansError: String? = null,

    val selectedPlanCode: String? = null,
    /** Código da categoria ativa (null = "Todas"). */
    val categoryFilter: String? = null,

    /** Pôsteres exibidos no hero. */
    val heroPosters: List<String> = emptyList(),

    val affiliateCode: String = "",
    val affiliateChecking: Boolean = false,
    val affiliateChecked: Boolean = false,
    val affiliateValid: Boolean = false,
    val affiliateName: String? = null,

    val creating: Boolean = false,
    val checkout: PixCharge? = null,
    val checkoutError: String? = null,
    val checkoutTimedOut: Boolean = false,
    val paid: Boolean = false,
    val loginRequired: Boolean = false,
) {
    val allPlans: List<PremiumPlanDetail> = sortCategories(plans)

    /**
     * A null filter returns plans in their original order, not the allPlans ordering.
     */
    val filteredPlans: List<PremiumPlanDetail> =
        if (categoryFilter == null) plans
        else plans.filter { normalizedCategory(it) == categoryFilter }

    /**
     * Null when no code matches; with a null selectedPlanCode it matches a plan whose code is
     * null.
     */
    val selectedPlan: PremiumPlanDetail? = plans.firstOrNull { it.code == selectedPlanCode }
    /**
     * Compares with true, so a null firstPurchaseOnly counts as false.
     */
    val firstPurchasePlan: PremiumPlanDetail? = plans.firstOrNull { it.firstPurchaseOnly == true }
}
