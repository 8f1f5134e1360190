package app.notifications

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.auth2.SessionManager
import app.consent.ConsentProvider
import com.miritro.app.R
import com.miritro.app.models.User
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Integração PUSH (OneSignal + tópico FCM legado).
 *
 * Roteamento:
 * - cliques em notificações → StateFlow<PushTarget?> exposto em [state].
 *   validateRoute() rejeita tudo fora da allowlist e links externos só abrem com https.
 */
object PushManager {

    fun validateRoute(route: String): String? {
        // Surrounding slashes and the query string are removed before matching, so
        // "/details/movie/550?x=1" yields "details/movie/550".
        val cleaned = route.trim().trim('/').substringBefore('?')
        val exactRoutes = listOf("home", "explore", "movies", "series", "genres", "community", "favorites", "profile", "search", "notifications", "news", "chat", "account-status")
        if (cleaned in exactRoutes) return cleaned

        val segs = cleaned.split('/')
        // Matches a nonzero integer with no leading zeros, optionally negative. "42" and "-7"
        // pass; "0", "007" and "4a" fail.
        fun look(s: String) = Regex("-?[1-9]\\d*").matches(s)

        when {
            segs.size == 3 && segs[0] == "details" &&
                segs[1] in listOf("movie", "series") && look(segs[2]) -> return cleaned
            segs.size == 3 && segs[0] == "community" &&
                segs[1] in listOf("post", "user") && segs[2].isNotBlank() -> return cleaned
            segs.size == 2 && segs[0] == "genre" && look(segs[1]) -> return cleaned
        }
        return null
    }

    fun openExternalUrl(context: Context, url: String) {
        val trimmed = url.trim()
        if (trimmed.isBlank()) return
        val uri = Uri.parse(trimmed)
        // The scheme is compared exactly, so only "https" opens. http, intent and custom schemes
        // are ignored.
        if (uri.scheme != "https") return
        // NEW_TASK is needed because the context may not be an Activity.
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A failed start, such as no app handling the URI, is ignored.
        runCatching { context.startActivity(intent) }
    }

    // ── Infra ───────────────────────────────────────────────────────
    /** Gate para o ciclo de vida da app — `initialize()` é idempotente. */
    private var notificationsEnabled = false
    /** Indica se a permissão de notificação já foi pedida com sucesso. */
    private var permissionRequested = false
    /** Contexto da aplicação, usado para abrir a app após um clique em notificação. */
    private var appContext: Context? = null

    /** Destino do último clique em notificação. */
    private val userState = MutableStateFlow<PushTarget?>(null)
    val state: StateFlow<PushTarget?> = userState

    // Executor dedicado para as chamadas do OneSignal e do FCM.
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "cv-push").apply { isDaemon = true }
    }

    // ── Inicialização ──────────────────────────────────────────────
    /**
     * Inicializa o OneSignal no `Application.onCreate()`. Idempotente — segunda chamada
     * já vira no-op (gate `notificationsEnabled = true`).
     */
    fun initialize(application: Application) {
        // The gate is set before any setup runs, so a second call returns even if the first call
        // threw partway through.
        if (notificationsEnabled) return
        notificationsEnabled = true
        appContext = application

        val appId = application.getString(R.string.oneSignal_app_id)
        OneSignal.initWithContext(application, appId)

        // Listener de clique e tags são registrados no executor dedicado.
        val legacyTopic = application.getString(R.string.default_topic)
        runInBackground {
            OneSignal.Notifications.addClickListener(NotificationClickListener)
            OneSignal.User.addTag("app_surface", "native")
            OneSignal.User.addTag("legacy_topic", legacyTopic)
            OneSignal.User.addTag("version_code", "30")
        }

        // Aplica o consentimento atual.
        optInPush(application, ConsentProvider.getInstance(application).hasConsent())
    }

    /**
     * Aplica a preferência de push no executor dedicado.
     * Ignorada enquanto `initialize()` não tiver sido chamado.
     */
    fun optInPush(context: Context, enabled: Boolean) {
        // Calls made before initialize are dropped, not queued.
        if (!notificationsEnabled) return
        val app = context.applicationContext
        runInBackground {
            // Sempre pausa in-app messages.
            runCatching { OneSignal.InAppMessages.paused = true }

            // Push mantido desligado: o opt-out vale mesmo com consentimento.
            if (true || !enabled) {
                runCatching { OneSignal.User.pushSubscription.optOut() }
                runCatching { FirebaseMessaging.getInstance().unsubscribeFromTopic(app.getString(R.string.default_topic)) }
            } else {
                runCatching { subscribeToFcmTopic(app) }
            }
        }
    }

    // ── Service lifecycle ──────────────────────────────────────────
    /** Sincroniza o usuário do OneSignal com o usuário da sessão atual. */
    fun syncUser() {
        // If reading the session fails, this counts as no user and leads to a logout.
        val user = runCatching { SessionManager.getCurrentUser() }.getOrNull()
        runInBackground { loginUser(user) }
    }

    /** Zera o destino pendente de notificação. */
    fun clearUser() {
        // The StateFlow keeps its last value, so a click target stays there until it is cleared
        // here.
        userState.value = null
    }

    /** Pede a permissão de notificação uma única vez e faz opt-in da inscrição de push. */
    suspend fun requestPushPermission() {
        if (permissionRequested) return
        runCatching {
            val notifications = withContext(Dispatchers.IO) { OneSignal.Notifications }
            val granted = notifications.requestPermission(false)
            withContext(Dispatchers.IO) {
                runCatching { OneSignal.User.pushSubscription.optIn() }
            }
            // This is reached only when the request and the opt-in finish without throwing, so a
            // failed attempt is tried again on the next call.
            permissionRequested = true
        }
    }

    // ── Internals ──────────────────────────────────────────────────
    private fun loginUser(user: User?) {
        runCatching {
            // A blank id is treated like no user: it logs out and tags the account as guest.
            val userId = user?.id?.takeIf { it.isNotBlank() }
            if (userId != null) OneSignal.login(userId)
            else {
                OneSignal.logout()
                OneSignal.User.addTag("account", "guest")
            }
        }
    }

    /** Subscribe no tópico legacy do FCM. */
    private fun subscribeToFcmTopic(context: Context) {
        val tópico = context.getString(R.string.default_topic)
        FirebaseMessaging.getInstance()
            .subscribeToTopic(tópico)
            .addOnFailureListener { error -> /* falha ao inscrever no tópico é ignorada */ }
    }

    /** Executa [block] no executor dedicado, ignorando falhas. */
    private fun runInBackground(block: () -> Unit) {
        // Errors from scheduling and from the block itself are both swallowed. The single thread
        // runs tasks in submission order, so the tags from initialize are applied before its
        // opt-in task.
        runCatching { executor.execute { runCatching { block() } } }
    }

    // ── Click handler (singleton OneSignal) ────────────────────────
    /**
     * Listener singleton de clique: publica o destino da notificação em [state]
     * e traz a app para o primeiro plano.
     */
    private object NotificationClickListener : INotificationClickListener {
        override fun onClick(event: INotificationClickEvent) {
            val raw = event.notification.additionalData
            // The notification id is applied with copy, so every branch of deepLinkOf gets it
            // without taking it as a parameter.
            PushManager.userState.value = PushManager.deepLinkOf(raw)
                .copy(notificationId = PushManager.notificationIdOf(raw))
            // Does nothing until initialize has stored the application context.
            PushManager.launchApp()
        }
    }

    // ── Extractors puros ───────────────────────────────────────────
    /**
     * Extrai o `notification_id` do payload do push.
     * Aceita apenas o formato `[mins]-N`; outros são tratados como nulo.
     */
    private fun notificationIdOf(raw: JSONObject?): String? {
        if (raw == null) return null
        val nid = raw.optTrimmedString("notification_id")
        // Needs one of m, i, n or s, then a hyphen and 1 to 18 digits, as in "m-123". Any other
        // value falls through to the campaign check.
        if (nid != null && nid.matches(Regex("[mins]-\\d{1,18}"))) return nid

        // Smart Notifications envia campaign_id em vez de notification_id.
        if (raw.optTrimmedString("source") == "smart_notifications") {
            val campaignId = raw.optTrimmedString("campaign_id")
            // The "c-" prefix is added here, so campaign "987" becomes "c-987". That letter is not
            // one of the prefixes accepted above.
            if (campaignId != null && campaignId.matches(Regex("\\d{1,18}"))) {
                return "c-$campaignId"
            }
        }
        return null
    }

    /**
     * Mapeia o payload (rota e cai para url) em PushTarget.
     * A rota explícita só passa pela allowlist validateRoute().
     * notificationId é preenchido depois no click handler.
     */
    private fun deepLinkOf(raw: JSONObject?): PushTarget {
        if (raw == null) return PushTarget()

        // 1) route / screen.
        val rawRoute = raw.optTrimmedString("route") ?: raw.optTrimmedString("screen")
        if (rawRoute != null) {
            // A rejected route does not end the lookup; lower-priority keys are still tried.
            val válido = validateRoute(rawRoute)
            if (válido != null) return PushTarget(route = válido)
            // rota inválida → segue para os demais campos.
        }

        // 2) post_id / postId → tela de post da comunidade.
        val postId = raw.optTrimmedString("post_id") ?: raw.optTrimmedString("postId")
        if (postId != null) return PushTarget(route = "community/post/$postId")

        // 3) user_id / userId → feed do autor.
        val userId = raw.optTrimmedString("user_id") ?: raw.optTrimmedString("userId")
        if (userId != null) return PushTarget(route = "community/user/$userId")

        // 4) content_id / contentId / tmdb_id / tmdbId → pagina de detalhes.
        val contentId = raw.optTrimmedString("content_id")
            ?: raw.optTrimmedString("contentId")
            ?: raw.optTrimmedString("tmdb_id")
            ?: raw.optTrimmedString("tmdbId")
        if (contentId != null) {
            val rawType = raw.optTrimmedString("content_type")
                ?: raw.optTrimmedString("contentType")
                ?: raw.optTrimmedString("type")
            // Anything other than the listed movie spellings, including a missing type, maps to
            // "series".
            val type = normalizeContentType(rawType)
            return PushTarget(route = "details/$type/$contentId")
        }

        // 5) url externa.
        val rawUrl = raw.optTrimmedString("link") ?: raw.optTrimmedString("url") ?: raw.optTrimmedString("launch_url")
        // This is the last fallback: the first non-blank of link, url and launch_url, or null when
        // none is present.
        return PushTarget(url = rawUrl)
    }

    /**
     * Blank values, the literal "0" and any casing of "null" count as absent, so the `?:` chains
     * fall through to the next key. For example, "  NULL " gives null.
     */
    private fun JSONObject.optTrimmedString(key: String): String? =
        optString(key, "").trim().takeIf { it.isNotBlank() && it != "0" && !it.equals("null", ignoreCase = true) }

    private fun normalizeContentType(rawType: String?): String = when (rawType?.lowercase()) {
        "movie", "movies", "filme", "filmes" -> "movie"
        else -> "series"
    }

    // ── Lifecycle helpers ──────────────────────────────────────────
    /** Traz a app para o primeiro plano após um clique em notificação. */
    private fun launchApp() {
        val context = appContext ?: return
        val launchIntent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            ?: return
        runCatching { context.startActivity(launchIntent) }
    }
}
