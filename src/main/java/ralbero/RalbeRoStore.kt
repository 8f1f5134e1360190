package ralbero

import android.content.Context
import app.auth2.ApiClient
import app.auth2.SessionManager
import com.miritro.app.models.CreatorClaimResult
import com.miritro.app.models.CreatorClaimable
import com.miritro.app.models.CreatorLeaderboard
import com.miritro.app.models.RalbeRoState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.errormessages.CreatorStateParser
import app.errormessages.ResponseParser
import ads.state.PremiumAccessManager
import profiles.SyncPolicy

/**
 * Store global do programa VIP Criador: progresso pessoal, leaderboards com
 * cache e deduplicação por período, resgate de prêmios e visibilidade da folha.
 * O estado é redefinido ao trocar de conta ou de perfil.
 */
object RalbeRoStore {

    // ---- Estados de resgate ----
    sealed class ClaimState {
        object ClaimIdle : ClaimState()
        object ClaimClaiming : ClaimState()
        data class Granted(val days: Int, val premiumUntil: String?) : ClaimState()
        object ClaimPending : ClaimState()
        data class Error(val message: String) : ClaimState()
    }

    // ---- Estado da vista ----
    data class State(
        val me: RalbeRoState? = null,
        val meLoading: Boolean = false,
        val meError: String? = null,
        val boards: Map<String, CreatorLeaderboard> = emptyMap(),
        val boardLoading: Set<String> = emptySet(),
        val boardError: Map<String, String> = emptyMap(),
        val claim: ClaimState = ClaimState.ClaimIdle,
    )

    /**
     * Every launched block runs on the main dispatcher. With immediate dispatch, a launch from the
     * main thread runs up to its first suspension before launch returns.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _state = MutableStateFlow(State())

    /** Fluxo de estado da vista (somente leitura). */
    val state = _state.asStateFlow()

    private var lastSessionKey: String? = null
    private val pendingLoads = HashMap<String, Job>()
    private var profileJob: Job? = null
    private var lastSyncTime = 0L

    private val _sheetVisible = MutableStateFlow(false)

    /** Fluxo de visibilidade da folha de missões. */
    val sheetVisible = _sheetVisible.asStateFlow()

    /** Chave de "recompensa já dispensada" — id da conta, tipo de prêmio e mês na chave. */
    private fun dismissKey(c: CreatorClaimable): String =
        "claim_dismissed:${SessionManager.getCurrentUser()?.id ?: ""}:${c.grantType}:${c.periodMonth}"

    /** Redefine estado sempre que a sessão de usuário ou o id do perfil mudam. */
    private fun resetOnSessionChange() {
        // The key pairs the account id with the viewer profile id, for example "42:7". It falls
        // back to "logged" when no user id is available and to 0 when no profile is set. A
        // logged-out session gives null.
        val key = if (SessionManager.isLoggedIn()) {
            "${SessionManager.getCurrentUser()?.id ?: "logged"}:${SyncPolicy.viewerProfile.value?.id ?: 0L}"
        } else null
        // An unchanged key keeps the cached boards, progress and in-flight jobs.
        if (key == lastSessionKey) return
        lastSessionKey = key
        // In-flight jobs are cancelled so their responses cannot write the previous account's data
        // into the fresh State.
        profileJob?.cancel()
        pendingLoads.values.forEach { it.cancel() }
        pendingLoads.clear()
        // Zero forces the next refreshIfStale to fetch.
        lastSyncTime = 0L
        _state.value = State()
    }

    private suspend fun fetchMe() {
        // Reconcilia o acesso premium e recarrega o usuário.
        runCatching { PremiumAccessManager.checkPremium() }
        runCatching {
            val resp = ApiClient.apiService.getMe()
            if (resp.isSuccessful) {
                ResponseParser.parseUser(resp.body())?.let { SessionManager.saveUser(it) }
            }
        }
    }

    /**
     * Resgata o prêmio do item; ignorado se já houver um resgate em andamento.
     */
    fun claim(item: CreatorClaimable) {
        // The ClaimClaiming state is set inside the coroutine, so this guard only blocks a second
        // tap once that first update has run.
        if (_state.value.claim is ClaimState.ClaimClaiming) return // evita duplo-clique
        scope.launch {
            _state.update { it.copy(claim = ClaimState.ClaimClaiming) }
            val result = try {
                val resp = ApiClient.apiService.claimCreatorPrize(
                    mapOf(
                        "period_month" to item.periodMonth,
                        "grant_type" to item.grantType,
                    )
                )
                if (resp.isSuccessful) {
                    CreatorStateParser.parseClaimResult(resp.body())
                } else {
                    // A failure reading the error body becomes a null body.
                    val body = runCatching { resp.errorBody()?.string() }.getOrNull()
                    CreatorStateParser.parseFailure(resp.code(), body)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not reported as a network failure.
                throw e
            } catch (_: Exception) {
                // Any other exception maps to the "network" code, which shows the no-connection
                // message.
                CreatorClaimResult.Failed("network", emptyList(), null)
            }

            // When the server omits the day count, the item's own days are shown.
            val newClaim = when (result) {
                is CreatorClaimResult.Granted -> ClaimState.Granted(
                    result.days ?: item.days,
                    result.premiumUntil,
                )
                CreatorClaimResult.Pending -> ClaimState.ClaimPending
                is CreatorClaimResult.Failed -> ClaimState.Error(claimErrorMessage(result))
            }
            _state.update { it.copy(claim = newClaim) }

            // This runs after Granted is published, so the UI shows the grant before the user
            // reload finishes.
            if (result is CreatorClaimResult.Granted) fetchMe() // reconcilia o acesso premium
            // Passing zero bypasses the age check. The refresh is still skipped if a progress load
            // is running or the user is logged out.
            if (result !is CreatorClaimResult.Failed ||
                result.code == "already_claimed" || result.code == "expired"
            ) refreshIfStale(0) // resgatou OU o popup ficou obsoleto (prazo acabou ou já resgatado)
        }
    }

    /** Mensagem traduzida do resgate. */
    fun claimErrorMessage(result: CreatorClaimResult.Failed): String {
        // Known server codes take precedence. Only unrecognised codes fall back to the HTTP
        // status.
        return when (result.code) {
            "disabled" -> "O VIP Criador está pausado no momento. Tente mais tarde."
            "not_reached" -> "Você ainda não bateu esta meta."
            "already_claimed" -> "Este prêmio já foi resgatado."
            "expired" -> "O prazo para resgatar este prêmio acabou."
            "not_eligible" -> buildReasonsText(result.reasons)
                ?: "Sua conta ainda não pode resgatar este prêmio."
            "network" -> "Sem conexão. Verifique a internet e tente de novo."
            else -> when (result.httpCode) {
                404 -> "O resgate ainda não está disponível. Tente mais tarde."
                401 -> "Sua sessão expirou. Entre de novo para resgatar."
                else -> "Não foi possível ativar agora. Tente de novo."
            }
        }
    }

    /** Fecha a folha. */
    fun hideSheet() {
        _sheetVisible.value = false
    }

    /**
     * Persiste em disco a dispensa da recompensa deste mês para esta conta.
     * Qualquer falha é ignorada.
     */
    fun saveDismissed(context: Context, c: CreatorClaimable) {
        runCatching {
            context.applicationContext
                .getSharedPreferences("miritro_creator_vip", Context.MODE_PRIVATE)
                .edit().putBoolean(dismissKey(c), true).apply()
        }
    }

    /** Traduz motivos de inelegibilidade em texto para o usuário. */
    fun buildReasonsText(reasons: List<String>): String? {
        val parts = reasons.mapNotNull {
            when (it) {
                "email" -> "Confirme seu e-mail"
                "account_age" -> "Sua conta precisa ter 7 dias"
                else -> null
            }
        }
        // For example, ["email", "account_age"] gives "Confirme seu e-mail e Sua conta precisa ter
        // 7 dias para resgatar." Unknown reasons are dropped. If none are known the result is
        // null, and the caller uses the generic text.
        return if (parts.isEmpty()) null else parts.joinToString(" e ", postfix = " para resgatar.")
    }

    /** Indica se a recompensa deste mês já foi dispensada nesta conta. */
    fun isDismissed(context: Context, c: CreatorClaimable): Boolean {
        return runCatching {
            context.applicationContext
                .getSharedPreferences("miritro_creator_vip", Context.MODE_PRIVATE)
                .getBoolean(dismissKey(c), false)
        }.getOrDefault(false)
    }

    /** Carrega leaderboard para um período específico, com deduplicação e cache por período. */
    fun loadLeaderboard(period: String, force: Boolean = false) {
        // This must run before the cache and dedup checks, otherwise another account's board or
        // job would satisfy them.
        resetOnSessionChange() // detecta troca de conta antes de decidir cache/dedup
        val existing = pendingLoads[period]
        // A running load for the period wins even when force is set. Finished jobs stay in the
        // map, and only isActive is consulted.
        if (existing?.isActive == true) return
        // Failed periods never enter boards, so they are retried on the next call.
        if (!force && _state.value.boards.containsKey(period)) return
        pendingLoads[period] = scope.launch {
            // A new attempt clears the period's earlier error.
            _state.update { it.copy(boardLoading = it.boardLoading + period, boardError = it.boardError - period) }
            try {
                val resp = ApiClient.apiService.getCommunityRanking(period, 50)
                if (resp.isSuccessful) {
                    val board = CreatorStateParser.parseLeaderboard(resp.body(), period)
                    _state.update {
                        it.copy(
                            boards = it.boards + (period to board),
                            boardLoading = it.boardLoading - period,
                        )
                    }
                } else {
                    _state.update { s ->
                        s.copy(
                            boardLoading = s.boardLoading - period,
                            boardError = s.boardError + (period to "Não foi possível carregar o ranking.")
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _state.update { s ->
                    s.copy(
                        boardLoading = s.boardLoading - period,
                        boardError = s.boardError + (period to "Sem conexão. Tente de novo.")
                    )
                }
            }
        }
    }

    /** Atualiza o progresso pessoal. Ignorado durante carregamento em andamento. Se o cache ainda for recente, não acessa o backend. */
    fun refreshIfStale(maxAgeMs: Long = 20_000L) {
        resetOnSessionChange()
        if (!SessionManager.isLoggedIn()) return
        if (profileJob?.isActive == true) return
        // Example: after a sync at 100000 ms, calls with the default 20000 ms skip until 120000
        // ms. With no progress loaded, a fetch always happens.
        if (_state.value.me != null && System.currentTimeMillis() - lastSyncTime < maxAgeMs) return
        profileJob = scope.launch {
            _state.update { it.copy(meLoading = true, meError = null) }
            try {
                val resp = ApiClient.apiService.getCreatorMe()
                if (resp.isSuccessful) {
                    val vip = CreatorStateParser.parseVipState(resp.body())
                    // The sync time advances even when parsing yields null, so a bad body still
                    // counts as fresh.
                    lastSyncTime = System.currentTimeMillis()
                    // A null parse keeps the previous progress. An error appears only when nothing
                    // was ever loaded.
                    _state.update { s ->
                        s.copy(
                            me = vip ?: s.me,
                            meLoading = false,
                            meError = if (vip == null && s.me == null) "Não foi possível carregar seu progresso." else null,
                        )
                    }
                } else {
                    _state.update { s ->
                        s.copy(
                            meLoading = false,
                            meError = if (s.me == null) "Não foi possível carregar seu progresso." else null,
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _state.update { s ->
                    s.copy(
                        meLoading = false,
                        meError = if (s.me == null) "Sem conexão. Puxe para atualizar." else null,
                    )
                }
            }
        }
    }

    /** Abre a folha. */
    fun showSheet() {
        _sheetVisible.value = true
    }

    /** Limpa o estado de resgate. */
    fun clearClaimState() {
        _state.update { it.copy(claim = ClaimState.ClaimIdle) }
    }
}
