/*
 * Tracks whether the signed-in user has premium access and decides when a paywall is due. init
 * must run first: it opens the preferences store and loads the cached snapshot into stateFlow, and
 * until then the other entry points return a default or do nothing. checkPremium asks the payment
 * repository for status and passes the answer to applyServerStatus or handleFetchError. Each of
 * those saves fields to preferences, publishes a new PremiumAccessState and may fire the
 * registered callback. The hasSynced flag, set on those paths and reset by clear, feeds
 * shouldShowPaywall.
 */
package ads.state

import ads.AdConfigRepository
import android.content.Context
import android.content.SharedPreferences
import app.result.AuthResult
import app.auth.PaymentRepository
import sync.SyncPolicy
import app.auth2.SessionManager
import com.miritro.app.models.PremiumStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Suppress("UNCHECKED_CAST")
object PremiumAccessManager {
    private const val prefsName = "sampleapp_premium_access"
    private val syncMutex = PaymentRepository()

    private val mutableState: MutableStateFlow<PremiumAccessState> = MutableStateFlow(PremiumAccessState())
    val stateFlow: StateFlow<PremiumAccessState> = mutableState

    /**
     * True once a server status has been applied, or a failed fetch found a stored sync time;
     * clear resets it.
     */
    @Volatile
    private var hasSynced = false

    @Volatile
    private var accessCallback: (() -> Unit)? = null

    private var initialized = false
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        initialized = true
        mutableState.value = loadCachedState()
    }

    /**
     * Example: a logged-in user with no sync yet and no current user gives false, so the paywall
     * waits for a sync or a known user; a logged-out non-VIP user gives true.
     */
    fun shouldShowPaywall(): Boolean =
        !SyncPolicy.isExempt() && initialized && !isVipUser() &&
                (!SessionManager.isLoggedIn() || hasSynced || SessionManager.getCurrentUser() != null)

    fun isVipUser(): Boolean =
        hasPremiumAccess() || SessionManager.getCurrentUser()?.isVip() == true

    fun setCallback(callback: () -> Unit) {
        accessCallback = callback
        // Fires at once if the paywall is already due, so a callback registered late still runs.
        if (shouldShowPaywall()) callback()
    }

    fun refresh() { notifyCallback() }

    suspend fun checkPremium(): PremiumAccessState {
        if (!initialized) return PremiumAccessState()
        return if (!SessionManager.isLoggedIn()) {
            clear(); mutableState.value
        } else when (val result = syncMutex.getPremiumStatus()) {
            is AuthResult.FetchSuccess -> applyServerStatus(result.data as PremiumStatus)
            is AuthResult.Failure      -> handleFetchError(result)
        }
    }

    fun hasPremiumAccess(): Boolean = initialized && mutableState.value.hasAccess

    fun clear() {
        if (!initialized) return
        hasSynced = false
        prefs.edit()
            .remove("has_access").remove("status").remove("premium_until")
            .remove("days_until_expiration").remove("plan_name").remove("reason").remove("last_successful_sync")
            .apply()
        mutableState.value = PremiumAccessState()
    }

    private fun applyServerStatus(status: PremiumStatus): PremiumAccessState {
        // Status fields may come nested under data or at the top level; the nested object wins
        // when present.
        val data = status.data ?: status
        // Example: hasAccess null with status "Active" lowercases to "active" and counts as
        // access; status "expired" gives no access and reason "expired".
        val isActive = data.hasAccess == true ||
                data.status?.lowercase() in listOf("active", "premium", "vip", "valid")
        val now = System.currentTimeMillis()

        val next = PremiumAccessState(
            hasAccess = isActive,
            status = data.status,
            premiumUntil = data.premiumUntil,
            daysUntilExpiration = data.daysUntilExpiration,
            planName = data.plan?.name,
            sessionExpired = false,
            reason = if (isActive) null else data.status ?: "inactive",
            lastSuccessfulSyncAt = now,
        )

        prefs.edit()
            .putBoolean("has_access", next.hasAccess)
            .putString("status", next.status)
            .putString("premium_until", next.premiumUntil)
            .putInt("days_until_expiration", next.daysUntilExpiration ?: -1)
            .putString("plan_name", next.planName)
            .putLong("last_successful_sync", now)
            .putString("reason", next.reason)
            .apply()

        val previous = mutableState.value
        val wasAlreadySynced = hasSynced
        mutableState.value = next
        hasSynced = true

        if (!wasAlreadySynced || previous.hasAccess != next.hasAccess)
            // Ad configuration is reset on the first successful sync and whenever access flips.
            AdConfigRepository.invalidate()

        notifyCallback()
        return next
    }

    private fun handleFetchError(failure: AuthResult.Failure): PremiumAccessState {
        // A 401 marks the session expired and saves no access, without touching hasSynced or
        // calling the callback.
        if (failure.statusCode == 401) {
            return PremiumAccessState(sessionExpired = true, reason = "session_expired").also { expired ->
                prefs.edit().putString("reason", expired.reason).putBoolean("has_access", false).apply()
                mutableState.value = expired
            }
        }

        // loadCachedState already drops access outside the window, so a stale cache ends up in the
        // else branch.
        val cached = loadCachedState()
        val cachedSyncAt = cached.lastSuccessfulSyncAt ?: 0L
        // A stored sync time lets shouldShowPaywall treat the user as synced even though this
        // fetch failed.
        if (cachedSyncAt > 0L) hasSynced = true

        // Cached access stays valid for three days after the last successful sync.
        return (if (cached.hasAccess && System.currentTimeMillis() - cachedSyncAt <= 3L * 24 * 60 * 60 * 1000)
            cached.copy(hasAccess = true, reason = "grace_period")
        else {
            // Example: a last sync four days ago gives no access, with the failure message as
            // reason; two days ago with access stored keeps access under "grace_period".
            cached.copy(hasAccess = false, reason = failure.message)
        }).also { mutableState.value = it; notifyCallback() }
    }

    private fun loadCachedState(): PremiumAccessState {
        if (!initialized) return PremiumAccessState()

        // Three days is 259,200,000 ms; a missing sync time reads as 0, which fails the window
        // test and becomes a null lastSuccessfulSyncAt.
        val timestamp = prefs.getLong("last_successful_sync", 0L)
        val rawAccess = prefs.getBoolean("has_access", false)
        val withinWindow = rawAccess && timestamp > 0L &&
                System.currentTimeMillis() - timestamp <= 3L * 24 * 60 * 60 * 1000

        return PremiumAccessState(
            hasAccess = rawAccess && withinWindow,
            status = prefs.getString("status", null),
            premiumUntil = prefs.getString("premium_until", null),
            daysUntilExpiration = prefs.getInt("days_until_expiration", -1).takeIf { it >= 0 },
            planName = prefs.getString("plan_name", null),
            sessionExpired = false,
            reason = prefs.getString("reason", null),
            lastSuccessfulSyncAt = timestamp.takeIf { it > 0L },
        )
    }

    private fun notifyCallback() {
        // The callback runs only when the paywall is due, so refresh does nothing for premium or
        // exempt users.
        if (shouldShowPaywall()) accessCallback?.invoke()
    }
}
