package app.ui.premium

import ads.state.PremiumAccessManager
import app.affiliate.AffiliateTracker
import app.auth.ContentCacheRepository
import app.auth.PaymentRepository
import app.auth2.ApiClient
import app.auth2.SessionManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miritro.app.models.PremiumPlanDetail
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.UUID
import app.result.AuthResult

/**
 * ViewModel do checkout de VIP por Pix. Carrega os planos, permite escolher um e
 * gerar a cobranca; depois consulta o status do pagamento ate ser confirmado ou
 * expirar. Ao confirmar, reconsulta o status VIP.
 */
class PremiumViewModel : ViewModel() {

    private val repository = PaymentRepository()
    private val _uiState = MutableStateFlow(PremiumUiState())
    val uiStateFlow: StateFlow<PremiumUiState> = _uiState.asStateFlow()

    private var pollJob: Job? = null
    private var validateJob: Job? = null

    init {
        // Observa o estado VIP do PremiumAccessManager.
        viewModelScope.launch {
            // Each emission copies the current state, so only the VIP fields are overwritten.
            PremiumAccessManager.stateFlow.collect { access ->
                _uiState.value = _uiState.value.copy(
                    isVip = access.hasAccess,
                    vipUntil = access.premiumUntil,
                    vipDaysLeft = access.daysUntilExpiration,
                    vipPlanName = access.planName,
                )
            }
        }
        // Reconsulta o status VIP na abertura da tela.
        viewModelScope.launch { PremiumAccessManager.checkPremium() }
        loadPlans()
        loadPosterUrls()
        // Reaplica o codigo de indicacao salvo, se houver.
        AffiliateTracker.getSavedRefCode()?.let { applyPromoCode(it) }
    }

    // ── Idempotencia da criacao do Pix ──
    // Chave por tentativa de compra (codigo do plano + cupom), reusada em retry pra
    // nao criar uma 2a cobranca enquanto a 1a ainda processa no servidor.
    private var idempotencyKey: String? = null
    private var idempotencyScope: String? = null

    private fun clearIdempotencyKey() {
        idempotencyKey = null
        idempotencyScope = null
    }

    /** Traduz o erro de submit em mensagem amigavel. Compara por substring
     *  case-insensitive no `error` do corpo ou na `message`. */
    private fun mapErrorToMessage(result: AuthResult.Failure): String {
        // When the body has an "error" string, message is ignored. "FIRST_PURCHASE_ONLY"
        // lowercased matches "first_purchase".
        val errorKey = result.body["error"] as String?
        val haystack = (errorKey ?: result.message).lowercase()
        return when {
            "first_purchase" in haystack || "primeira" in haystack ->
                "Essa oferta é só para a primeira assinatura. Escolha outro plano."
            else -> "Esse plano não está mais disponível. Atualizamos a lista para você."
        }
    }

    /** Busca os posters da home pro background da tela VIP.
     *  Junta top 10 + destaque + trending, sem repetir, e pega os 5
     *  primeiros posters. Em caso de erro, fica sem posters. */
    private fun loadPosterUrls() {
        viewModelScope.launch {
            // Any exception while reading the feeds results in an empty poster list instead of an
            // error state.
            val posters: List<String> = runCatching {
                // first() takes a single emission from each flow, so later feed updates do not
                // refresh the posters.
                val feed = ContentCacheRepository.observeHomeFeed().first()
                val topTen = ContentCacheRepository.observeTopTenToday().first()
                (topTen.orEmpty() + feed?.featured.orEmpty() + feed?.trending.orEmpty())
                    .mapNotNull { item -> ApiClient.resolveUrl(item.displayPoster()) }
                    .distinct()
                    .take(5)
            }.getOrDefault(emptyList())
            _uiState.value = _uiState.value.copy(heroPosters = posters)
        }
    }

    /** Plano em destaque: o marcado is_featured; se nenhum, o ultimo da lista. */
    private fun findFeaturedPlan(plans: List<PremiumPlanDetail>): PremiumPlanDetail? =
        plans.firstOrNull { it.isFeatured == true } ?: plans.lastOrNull()

    private fun pollPaymentStatus(paymentId: String) {
        // Only one poll loop may write paid or checkoutError, so any earlier loop is stopped
        // before resume or a new charge starts one.
        pollJob?.cancel()
        // Clearing the timeout flag lets the UI leave the timed-out state as soon as polling
        // restarts.
        _uiState.value = _uiState.value.copy(checkoutTimedOut = false)
        pollJob = viewModelScope.launch {
            // Ate 200 tentativas, com 3.5s de intervalo a partir da 2a (~12min).
            repeat(200) { attempt ->
                if (attempt > 0) delay(3500)
                when (val result = repository.getPixPaymentStatus(paymentId)) {
                    is AuthResult.FetchSuccess -> when (result.value.status.lowercase()) {
                        "paid" -> {
                            // Reconsulta o status VIP e marca o pagamento como confirmado.
                            PremiumAccessManager.checkPremium()
                            _uiState.value = _uiState.value.copy(paid = true)
                            return@launch
                        }
                        "expired", "failed", "cancelled" -> {
                            _uiState.value = _uiState.value.copy(
                                checkoutError = "Este código de pagamento expirou. Gere um novo."
                            )
                            return@launch
                        }
                        else -> { /* pending: segue consultando */ }
                    }
                    is AuthResult.Failure -> { /* falha: tenta de novo */ }
                }
            }
            // Estourou o teto sem confirmar.
            _uiState.value = _uiState.value.copy(checkoutTimedOut = true)
        }
    }

    fun loadPlans() {
        _uiState.value = _uiState.value.copy(loadingPlans = true, plansError = null)
        viewModelScope.launch {
            when (val result = repository.getPremiumPlans()) {
                is AuthResult.FetchSuccess -> {
                    // Descarta planos sem code ou sem duracao e ordena por sort_order,
                    // depois por preco.
                    val visible = result.value
                        .filter { !it.code.isNullOrBlank() && (it.durationDays ?: 0) > 0 }
                        .sortedWith(compareBy({ it.sortOrder ?: 0 }, { it.priceCents ?: Int.MAX_VALUE }))
                    val current = _uiState.value
                    // Preserva o filtro de categoria se ainda existir; senao volta pra "todos".
                    val categoryStillValid = current.categoryFilter?.let { cat ->
                        visible.any { it.normalizedCategory() == cat }
                    } == true
                    // A category is kept only if some visible plan still has it. Otherwise it
                    // falls back to null ("all").
                    val activeFilter = if (categoryStillValid) current.categoryFilter else null
                    val filtered = if (activeFilter == null) visible else visible.filter { it.normalizedCategory() == activeFilter }
                    // Selection is checked against the filtered list, not the full one, so a plan
                    // hidden by the active category is replaced.
                    val selectedValid = current.selectedPlanCode?.let { code -> filtered.any { it.code == code } } == true
                    // Se a selecao atual nao esta na lista filtrada, seleciona o plano em destaque.
                    val featuredCode = findFeaturedPlan(filtered)?.code
                    // plans always holds the full visible list; the category filter is kept only
                    // as state. If the filtered list is empty, featuredCode and the selection
                    // become null.
                    _uiState.value = current.copy(
                        loadingPlans = false,
                        plans = visible,
                        selectedPlanCode = if (selectedValid) current.selectedPlanCode else featuredCode,
                        categoryFilter = activeFilter,
                    )
                }
                is AuthResult.Failure -> {
                    _uiState.value = _uiState.value.copy(loadingPlans = false, plansError = result.message)
                }
            }
        }
    }

    fun reset() {
        // The poll is stopped and the key dropped, so the next submit creates a new charge instead
        // of reusing the old one.
        pollJob?.cancel()
        clearIdempotencyKey()
        _uiState.value = _uiState.value.copy(
            checkoutCharge = null,
            checkoutError = null,
            checkoutTimedOut = false,
            paid = false,
        )
    }

    /** Reinicia a consulta do status da cobranca atual. */
    fun resumePayment() {
        // With no charge, or a charge without a payment id, this does nothing.
        val charge = _uiState.value.checkoutCharge ?: return
        val id = charge.effectivePaymentId ?: return
        pollPaymentStatus(id)
    }

    fun selectPlan(code: String) {
        val current = _uiState.value
        val plan = current.plans.firstOrNull { it.code == code } ?: return
        // Se o plano nao pertence a categoria ativa, volta pra "todos".
        val newCategory = if (current.categoryFilter == null || current.categoryFilter == plan.normalizedCategory()) {
            current.categoryFilter
        } else {
            null
        }
        // Picking a plan clears any earlier checkout error.
        _uiState.value = current.copy(selectedPlanCode = code, categoryFilter = newCategory, checkoutError = null, allPlans = false)
    }

    /**
     * Aplica um codigo promocional digitado, com debounce de 500ms. Codigos com
     * menos de 4 chars nao chamam o backend. Sanitiza pra alfanum uppercase (max 24).
     */
    fun applyPromoCode(code: String) {
        // Example: " ab-c12" becomes "ABC12". The 4-char minimum is checked after cleanup, so
        // "a-b-c" never reaches the backend.
        val normalized = code.uppercase()
            .filter { it.isLetterOrDigit() }
            .take(24)
        // Idempotente: re-aplicar o mesmo codigo ja em checagem ou ja checado nao
        // re-valida nem reseta o estado resolvido.
        val current = _uiState.value
        if (normalized == current.affiliateCode && (current.affiliateChecked || current.affiliateChecking)) {
            return
        }
        // Valid and name are cleared right away, so an earlier result is never shown next to a
        // newly typed code.
        _uiState.value = current.copy(
            affiliateCode = normalized,
            affiliateChecking = normalized.length >= 4,
            affiliateChecked = false,
            affiliateValid = false,
            affiliateName = null,
        )
        validateJob?.cancel()
        // The job was already cancelled above, so a check for a longer, earlier code cannot land
        // after the input got short.
        if (normalized.length < 4) {
            _uiState.value = _uiState.value.copy(affiliateChecking = false)
            return
        }
        validateJob = viewModelScope.launch {
            // Cancelling during this delay means fast typing sends only the code that stayed
            // unchanged for 500ms.
            delay(500)
            val result = repository.validateAffiliateCode(normalized)
            // Race guard: se o user mudou o input durante o await, descarta.
            if (_uiState.value.affiliateCode != normalized) return@launch
            _uiState.value = _uiState.value.copy(
                affiliateChecking = false,
                affiliateChecked = true,
                affiliateValid = result.valid,
                affiliateName = result.name,
            )
            // So salva o codigo de indicacao se for valido.
            if (result.valid) AffiliateTracker.saveRefCode(normalized)
        }
    }

    fun filterPlansByCategory(category: String?) {
        val current = _uiState.value
        val filtered = current.plans
            .let { if (category == null) it else it.filter { p -> p.normalizedCategory() == category } }
        // Example: if the category has no plans, filtered is empty, nothing featured exists, and
        // the old selection stays even though it is not in that category.
        val keepSelected = current.selectedPlanCode?.takeIf { code -> filtered.any { it.code == code } }
        // Sem manter o plano, cai no de destaque da categoria, depois no selecionado.
        val nextSelected = keepSelected
            ?: findFeaturedPlan(filtered)?.code
            ?: current.selectedPlanCode
        _uiState.value = current.copy(selectedPlanCode = nextSelected, categoryFilter = category)
    }

    fun submitPayment() {
        val planCode = _uiState.value.selectedPlanCode ?: return
        // This guard blocks double taps: creating is set before the launch, so a second tap
        // returns here.
        if (_uiState.value.creating) return
        // Sem sessao, pede login antes de criar a cobranca.
        if (!SessionManager.isLoggedIn()) {
            _uiState.value = _uiState.value.copy(
                checkoutError = "Entre na sua conta para concluir o pagamento.",
                allPlans = true,
            )
            return
        }
        // Cupom em branco nao e enviado.
        val affCode = _uiState.value.affiliateCode.takeIf { it.isNotBlank() }
        _uiState.value = _uiState.value.copy(creating = true, checkoutError = null, allPlans = false)

        // Chave de idempotencia: reusada enquanto plano e cupom forem os mesmos,
        // pro servidor deduplicar a cobranca.
        val scope = "$planCode|${affCode.orEmpty().trim().uppercase()}"
        val cached = idempotencyKey
        // The local val shadows the field, so `this.idempotencyKey` is needed to store the new
        // key. A retry with the same plan and coupon reuses the cached UUID; changing either one
        // creates a fresh key.
        val idempotencyKey: String = if (cached != null && idempotencyScope == scope) {
            cached
        } else {
            UUID.randomUUID().toString().also {
                this.idempotencyKey = it
                idempotencyScope = scope
            }
        }

        viewModelScope.launch {
            val result = repository.createPixPayment(planCode, affCode, idempotencyKey)
            // Criacao ainda em andamento no servidor (idempotency_in_progress): mantem a
            // chave pro proximo toque devolver a mesma cobranca.
            val inProgress = result is AuthResult.Failure &&
                result.body["error"] == "idempotency_in_progress"
            // The key is cleared only after a success or a 4xx. When statusCode is null it becomes
            // 0, which falls outside 400..499, so network failures keep the key just as 5xx and
            // in-progress responses do.
            when {
                // resultado final (criada/devolvida) -> a chave sai de cena
                !inProgress && result is AuthResult.FetchSuccess -> clearIdempotencyKey()
                // erro 4xx -> libera pro proximo submit tentar de novo
                !inProgress && result is AuthResult.Failure &&
                    (result.statusCode ?: 0) in 400..499 -> clearIdempotencyKey()
                // demais casos (5xx, rede, em andamento): mantem a chave
            }
            // Branch order matters. The in-progress 409 must be tested before the generic 409, or
            // a charge still being created would show "plan unavailable" and reload the list.
            when (result) {
                is AuthResult.FetchSuccess -> {
                    _uiState.value = _uiState.value.copy(creating = false, checkoutCharge = result.value, paid = false)
                    pollPaymentStatus(result.value.effectivePaymentId!!)
                }
                is AuthResult.Failure -> when {
                    // Sessao invalida: pede login de novo.
                    result.statusCode == 401 -> _uiState.value = _uiState.value.copy(
                        creating = false,
                        checkoutError = "Entre na sua conta para concluir o pagamento.",
                        allPlans = true,
                    )
                    // A 1a criacao ainda processa: orienta a tocar de novo.
                    result.statusCode == 409 && inProgress -> _uiState.value = _uiState.value.copy(
                        creating = false,
                        checkoutError = "Sua cobrança ainda está sendo gerada. Toque de novo em instantes.",
                    )
                    // Outro 409: plano indisponivel; recarrega a lista.
                    result.statusCode == 409 -> {
                        _uiState.value = _uiState.value.copy(
                            creating = false,
                            checkoutError = mapErrorToMessage(result),
                        )
                        loadPlans()
                    }
                    else -> _uiState.value = _uiState.value.copy(creating = false, checkoutError = result.message)
                }
            }
        }
    }

    override fun onCleared() {
        pollJob?.cancel()
        super.onCleared()
    }

    private companion object
}
