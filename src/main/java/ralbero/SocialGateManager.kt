/*
 * Keeps one process-wide set of boolean social feature flags in a StateFlow, which starts from the
 * Flags defaults. loadFromPrefs replaces the flags with values cached in shared preferences.
 * fetchFlags builds a new Flags from the API's "flags" object, publishes it, then caches it under
 * the same keys. Each flag uses the same key and default on all three paths, so a missing key
 * resolves to the same value everywhere. Calling loadFromPrefs before fetchFlags shows the last
 * cached flags until a fetch succeeds.
 */
package ralbero

import android.content.Context
import app.auth2.ApiClient
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object SocialGateManager {

    data class Flags(
        val chatEnabled: Boolean = true,
        val followUiEnabled: Boolean = true,
        val rankingUiEnabled: Boolean = true,
        val communityMediaEnabled: Boolean = true,
        val chatMediaEnabled: Boolean = false,
        val detailsSocialShelf: Boolean = true,
        val playerSocialDock: Boolean = true,
        val creatorShadow: Boolean = true,
        val vipRewardsEnabled: Boolean = false
    )

    /**
     * This is the only writable source; collectors read it through the read-only flags view.
     */
    private val _flags = MutableStateFlow(Flags())
    val flags: StateFlow<Flags> = _flags.asStateFlow()

    /**
     * Both the read path and the write path open this preferences file, so the cached values
     * round-trip.
     */
    private const val PREFS = "miritro_social_gate"

    /**
     * An absent or JSON-null key gives the default, so {"chat_media_upload_enabled": null} yields
     * false. A value that is an object or array makes asBoolean throw, and that exception ends the
     * whole fetch.
     */
    private fun JsonObject.boolOr(key: String, default: Boolean): Boolean =
        if (has(key) && !get(key).isJsonNull) get(key).asBoolean else default

    fun loadFromPrefs(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        _flags.value = Flags(
            chatEnabled = p.getBoolean("social_chat_enabled", true),
            followUiEnabled = p.getBoolean("social_follow_ui_enabled", true),
            rankingUiEnabled = p.getBoolean("social_ranking_ui_enabled", true),
            communityMediaEnabled = p.getBoolean("community_media_upload_enabled", true),
            chatMediaEnabled = p.getBoolean("chat_media_upload_enabled", false),
            detailsSocialShelf = p.getBoolean("details_social_shelf", true),
            playerSocialDock = p.getBoolean("player_social_dock", true),
            creatorShadow = p.getBoolean("creator_eval_shadow", true),
            vipRewardsEnabled = p.getBoolean("vip_rewards_enabled", false)
        )
    }

    // Fetches the remote flags; on success publishes them and caches them in prefs.
    suspend fun fetchFlags(context: Context?) {
        // Any exception, from the network or from parsing, becomes null, which leaves the current
        // flags and the cache unchanged.
        runCatching {
            val res = ApiClient.apiService.getFeatureFlags()
            // A non-success HTTP status is treated like a failure and publishes nothing.
            if (!res.isSuccessful) return@runCatching null
            // A null body or a missing "flags" key yields null. If "flags" is not an object, the
            // cast throws and runCatching catches it.
            val o = res.body()?.getAsJsonObject("flags") ?: return@runCatching null
            Flags(
                chatEnabled = o.boolOr("social_chat_enabled", true),
                followUiEnabled = o.boolOr("social_follow_ui_enabled", true),
                rankingUiEnabled = o.boolOr("social_ranking_ui_enabled", true),
                communityMediaEnabled = o.boolOr("community_media_upload_enabled", true),
                chatMediaEnabled = o.boolOr("chat_media_upload_enabled", false),
                detailsSocialShelf = o.boolOr("details_social_shelf", true),
                playerSocialDock = o.boolOr("player_social_dock", true),
                creatorShadow = o.boolOr("creator_eval_shadow", true),
                vipRewardsEnabled = o.boolOr("vip_rewards_enabled", false)
            )
        }.getOrNull()?.let { f ->
            _flags.value = f
            // The flow is updated before this write. A null context skips only the caching step,
            // and apply() writes asynchronously.
            context?.applicationContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
                ?.putBoolean("social_chat_enabled", f.chatEnabled)
                ?.putBoolean("social_follow_ui_enabled", f.followUiEnabled)
                ?.putBoolean("social_ranking_ui_enabled", f.rankingUiEnabled)
                ?.putBoolean("community_media_upload_enabled", f.communityMediaEnabled)
                ?.putBoolean("chat_media_upload_enabled", f.chatMediaEnabled)
                ?.putBoolean("details_social_shelf", f.detailsSocialShelf)
                ?.putBoolean("player_social_dock", f.playerSocialDock)
                ?.putBoolean("creator_eval_shadow", f.creatorShadow)
                ?.putBoolean("vip_rewards_enabled", f.vipRewardsEnabled)
                ?.apply()
        }
    }
}
