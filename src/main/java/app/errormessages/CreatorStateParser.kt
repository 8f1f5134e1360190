/*
 * Turns Gson JSON responses for the creator program into app models: the VIP state, the rules,
 * leaderboards, claim results and claim failures. Each public parser accepts an optional "data"
 * envelope and tries several alternative keys in a fixed order. When a field is missing, it uses
 * the built-in Portuguese defaults or a value derived from other fields. parseVipState runs
 * parseRules first, because the resulting rule points and goals feed its goal, streak and bonus
 * fallbacks. All leaf reads go through the private getters at the end, which return null or a
 * caller-supplied default on absent or wrongly typed values.
 */
package app.errormessages

import com.miritro.app.models.CreatorClaimResult
import com.miritro.app.models.CreatorClaimable
import com.miritro.app.models.CreatorGoal
import com.miritro.app.models.CreatorLeaderboard
import com.miritro.app.models.CreatorMission
import com.miritro.app.models.CreatorNextGoal
import com.miritro.app.models.CreatorRankEntry
import com.miritro.app.models.CreatorRankMe
import com.miritro.app.models.CreatorRuleAction
import com.miritro.app.models.CreatorRules
import com.miritro.app.models.CreatorStreak
import com.miritro.app.models.CreatorTodayBonus
import com.miritro.app.models.RalbeRoState
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object CreatorStateParser {

    /**
     * Fallback action list, used when the rules object is missing or when no usable action
     * survives parsing in parseRules.
     */
    private val defaultActions = listOf(
        CreatorRuleAction("post", "Publicar um post", 10, "conta até 3 por dia"),
        CreatorRuleAction("reply", "Responder outra pessoa", 5, "conta até 10 por dia"),
        CreatorRuleAction("like_received", "Alguém curtir seu post", 3, "cada pessoa conta 1 vez"),
        CreatorRuleAction("reply_received", "Alguém responder você", 3, "cada pessoa conta 1 vez por post"),
        CreatorRuleAction("missions_all", "Missões de hoje completas", 10, "bônus além das 3 missões"),
        CreatorRuleAction("streak7", "7 dias seguidos ativo", 30, "3 dias seguidos já dão +10")
    )

    /**
     * Monthly goals used when the payload provides none; parseVipState recomputes reached from
     * pointsMonth, so 320 points marks the first two goals as reached.
     */
    private val defaultGoals = listOf(
        CreatorGoal(1, 150, 7),
        CreatorGoal(2, 300, 15),
        CreatorGoal(3, 500, 30)
    )

    /**
     * Used when not_counted is absent, or when it holds no non-blank primitive entries.
     */
    private val defaultNotCounted = listOf(
        "Curtir ou responder a si mesmo",
        "Favoritar títulos",
        "Posts apagados ou removidos por denúncia (os pontos saem)"
    )

    /**
     * Label fallback for server actions that have no label of their own. It also covers ids that
     * are absent from defaultActions, such as mission, streak3 and start. An unknown id falls back
     * to the id itself.
     */
    private val actionLabels = mapOf(
        "post" to "Publicar um post",
        "reply" to "Responder outra pessoa",
        "like_received" to "Alguém curtir seu post",
        "reply_received" to "Alguém responder você",
        "mission" to "Cada missão do dia",
        "missions_all" to "Missões de hoje completas",
        "streak3" to "3 dias seguidos ativo",
        "streak7" to "7 dias seguidos ativo",
        "start" to "Missões de começo"
    )

    /**
     * The top3Days value of 7 matches the fallback that parseRules uses when top3_days is missing
     * or negative.
     */
    fun defaultRules(): CreatorRules =
        CreatorRules(defaultActions, defaultGoals, 7, defaultNotCounted)

    /**
     * Reads status from the "data" object if present, otherwise from the root. Only a
     * case-insensitive "pending" yields Pending. A null object, a missing status or any other
     * value yields Granted, whose days and premiumUntil may be null.
     */
    fun parseClaimResult(obj: JsonObject?): CreatorClaimResult {
        val d = obj?.let { getNestedObject(it, "data") } ?: obj
        val status = d?.let { getString(it, "status") }?.lowercase()
        if (status == "pending") return CreatorClaimResult.Pending
        return CreatorClaimResult.Granted(
            days = d?.let { getInteger(it, "days") },
            premiumUntil = d?.let { getString(it, "premium_until") }
        )
    }

    /**
     * The raw body is parsed leniently: invalid JSON or a non-object root gives Failed(null, empty
     * list, code). The error text is the first non-blank value among error, code and message.
     */
    fun parseFailure(code: Int?, raw: String?): CreatorClaimResult.Failed {
        val root = raw?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }?.let { getObject(it) }
        val error = root?.let { getString(it, "error") }
            ?: root?.let { getString(it, "code") }
            ?: root?.let { getString(it, "message") }
        val details = root?.get("details")
        // Reasons are searched in this order: root.reasons, then details.reasons when details is
        // an object, then details itself when it is an array, then data.reasons.
        val reasonsArr: JsonArray? =
            root?.let { getArray(it, "reasons") }
                ?: details?.let { getObject(it) }?.let { getArray(it, "reasons") }
                ?: details?.takeIf { it.isJsonArray }?.asJsonArray
                ?: root?.let { getNestedObject(it, "data") }?.let { getArray(it, "reasons") }
        // Non-primitive and blank entries are dropped from the reasons.
        val reasons = reasonsArr?.mapNotNull { getText(it) } ?: emptyList()
        return CreatorClaimResult.Failed(error, reasons, code)
    }

    fun parseLeaderboard(obj: JsonObject?, period: String): CreatorLeaderboard {
        // If "data" is an array rather than an object, root stays the top-level object. The list
        // is then read from data, while the labels and my_position come from the top level.
        val root = obj?.let { getNestedObject(it, "data") } ?: obj
        val listArr = obj?.let { getArray(it, "data") }
            ?: root?.let { getArray(it, "leaderboard") }
            ?: root?.let { getArray(it, "items") }
            ?: root?.let { getArray(it, "ranking") }
        val items = listArr?.let { parseRankEntries(it) } ?: emptyList()
        // The first entry flagged is_me becomes the caller's own rank candidate.
        val meFromItems = items.firstOrNull { it.isMe }?.let { me ->
            CreatorRankMe(position = me.position, points = me.points)
        }
        // A my_position block counts only when both its rank and its points resolve to positive
        // values; otherwise it is discarded.
        val mePosition = root?.let { getNestedObject(it, "my_position") }?.let { pos ->
            val rank = getInteger(pos, "rank") ?: getInteger(pos, "position") ?: 0
            val pts = getInteger(pos, "points") ?: getInteger(pos, "xp") ?: 0
            if (rank > 0 && pts > 0) CreatorRankMe(rank, pts) else null
        }
        val previous = root?.let { getNestedObject(it, "previous") }
        // A month leaderboard prefers month_label and every other period prefers week_label, and
        // both fall back to the generic label.
        val title = when {
            period == "month" -> root?.let { getString(it, "month_label") }
                ?: root?.let { getString(it, "label") }
            else -> root?.let { getString(it, "week_label") }
                ?: root?.let { getString(it, "label") }
        }
        return CreatorLeaderboard(
            period = period,
            title = title,
            items = items,
            me = meFromItems?.takeIf { it.points > 0 } ?: mePosition,
            previousTitle = previous?.let { getString(it, "label") },
            previousTop = previous?.let { getArray(it, "items") }
                ?.let { parseRankEntries(it) }
                ?.take(3)
                ?: previous?.let { getArray(it, "leaderboard") }?.let { parseRankEntries(it) }?.take(3)
                ?: emptyList()
        )
    }

    fun parseVipState(obj: JsonObject?): RalbeRoState? {
        if (obj == null) return null
        val d = getNestedObject(obj, "data") ?: obj
        // Payloads without any of the newer fields get the built-in missions as placeholders
        val legacy = !d.has("points_month") && !d.has("goals") && !d.has("missions")
        // Negative totals are clamped to zero so that goal comparisons and missing-point
        // arithmetic never go below zero.
        val pointsMonth = getInt(d, "points_month", 0).coerceAtLeast(0)
        val rules = parseRules(getNestedObject(d, "rules"))

        // Server goals without positive points are dropped. If none remain, the rule goals are
        // used with reached recomputed from pointsMonth.
        val goalsFromDto = getArray(d, "goals")
            ?.mapIndexedNotNull { index, el -> parseGoal(getObject(el), index, pointsMonth) }
        val goals = goalsFromDto?.takeIf { it.isNotEmpty() }
            ?: rules.goals.map { g -> g.copy(reached = pointsMonth >= g.points) }

        val nextGoalDto = getNestedObject(d, "next_goal")
        // A server next_goal is used only when its points are positive, and missing is computed
        // when it is absent. Otherwise the first unreached goal is used: with 320 points and the
        // default goals, that is goal 3 (500 points, 30 days) with 180 missing.
        val nextGoal = (if (nextGoalDto != null) {
            val pts = getInt(nextGoalDto, "points", 0)
            if (pts <= 0) null else CreatorNextGoal(
                index = getInt(nextGoalDto, "index", 1),
                points = pts,
                totalDays = getInt(nextGoalDto, "total_days", 0),
                missing = getInteger(nextGoalDto, "missing") ?: (pts - pointsMonth).coerceAtLeast(0)
            )
        } else null) ?: goals.firstOrNull { !it.reached }?.let { g ->
            CreatorNextGoal(g.index, g.points, g.totalDays, (g.points - pointsMonth).coerceAtLeast(0))
        }

        val missionsObj = getNestedObject(d, "missions")
        // Each mission list falls back to the built-in missions only for legacy payloads; newer
        // payloads that omit a list get an empty one.
        val todayMissions = missionsObj?.let { getArray(it, "today") }?.let { parseMissions(it) }
            ?: if (legacy) defaultTodayMissions() else emptyList()
        val week = missionsObj?.let { getArray(it, "week") }?.let { parseMissions(it) }
            ?: if (legacy) defaultWeekMissions() else emptyList()
        val start = missionsObj?.let { getArray(it, "start") }?.let { parseMissions(it) }
            ?: if (legacy) defaultStartMissions() else emptyList()
        val bonusObj = missionsObj?.let { getNestedObject(it, "today_bonus") }
        // Without a today_bonus block, done is true only if there are missions and all of them are
        // done. Total falls back to the mission count, or to 3 when that count is zero.
        val today = CreatorTodayBonus(
            points = bonusObj?.let { getInteger(it, "points") } ?: rules.pointsFor("missions_all", 10),
            done = bonusObj?.let { getBoolean(it, "done", false) } ?: todayMissions.all { it.done }.takeIf { todayMissions.isNotEmpty() } ?: false,
            doneCount = bonusObj?.let { getInteger(it, "done_count") } ?: todayMissions.count { it.done },
            total = bonusObj?.let { getInteger(it, "total") }?.takeIf { it > 0 } ?: todayMissions.size.takeIf { it > 0 } ?: 3
        )

        val streakObj = getNestedObject(d, "streak")
        val days = streakObj?.let { getInt(it, "days", 0).coerceAtLeast(0) } ?: 0
        // An empty JsonObject stands in when streak is absent, so the lookup simply returns null.
        val nextBonus = getNestedObject(streakObj ?: JsonObject(), "next_bonus")
        // The next milestone is 3 days, then 7, then each following multiple of 7. For example, 2
        // days gives 3, 5 gives 7, 7 gives 14, 13 gives 14 and 14 gives 21.
        val nextAt = if (days < 3) 3 else if (days < 7) 7 else ((days / 7) + 1) * 7
        // Only the 3-day milestone uses the streak3 points; every weekly milestone uses the
        // streak7 points.
        val nextPoints = if (nextAt == 3) rules.pointsFor("streak3", 10) else rules.pointsFor("streak7", 30)
        val streak = CreatorStreak(
            days = days,
            todayActive = streakObj?.let { getBoolean(it, "today_active", false) } ?: false,
            nextAt = nextBonus?.let { getInteger(it, "at") }?.takeIf { it > 0 } ?: nextAt,
            nextPoints = nextBonus?.let { getInteger(it, "points") } ?: nextPoints
        )

        // Entries that are not objects or lack grant_type are skipped. A missing period_month
        // falls back to the state's top-level period_month.
        val claimable = getArray(d, "claimable")?.mapNotNull { el ->
            val c = getObject(el) ?: return@mapNotNull null
            val grantType = getString(c, "grant_type") ?: return@mapNotNull null
            CreatorClaimable(
                grantType = grantType,
                periodMonth = getString(c, "period_month") ?: getString(d, "period_month") ?: "",
                days = getInt(c, "days", 0),
                expiresOn = getString(c, "expires_on")
            )
        } ?: emptyList()

        val elig = getNestedObject(d, "eligibility")
        // enabled and eligibilityOk default to true when absent, and non-positive ranks become
        // null.
        return RalbeRoState(
            enabled = getBoolean(d, "enabled", true),
            periodMonth = getString(d, "period_month"),
            monthLabel = getString(d, "month_label"),
            endsOn = getString(d, "ends_on"),
            pointsMonth = pointsMonth,
            pointsWeek = getInt(d, "points_week", 0).coerceAtLeast(0),
            pointsToday = getInt(d, "points_today", 0).coerceAtLeast(0),
            rankWeek = getInteger(d, "rank_week")?.takeIf { it > 0 },
            rankMonth = getInteger(d, "rank_month")?.takeIf { it > 0 },
            goals = goals,
            nextGoal = nextGoal,
            missionsToday = todayMissions,
            today = today,
            missionsWeek = week,
            missionsStart = start,
            streak = streak,
            claimable = claimable,
            eligibilityOk = elig?.let { getBoolean(it, "ok", true) } ?: true,
            eligibilityReasons = elig?.let { getArray(it, "reasons") }?.mapNotNull { getText(it) } ?: emptyList(),
            rules = rules,
            legacy = legacy
        )
    }

    /**
     * Actions may come as an array of objects carrying an id, or as an object keyed by id. In both
     * forms, the label falls back to actionLabels and then to the id. A daily_cap without
     * limit_label becomes text, for example daily_cap 3 gives "conta até 3 por dia". An empty
     * result falls back to defaultActions.
     */
    fun parseRules(obj: JsonObject?): CreatorRules {
        if (obj == null) return defaultRules()
        val actions = when {
            obj.get("actions")?.isJsonArray == true -> obj["actions"].asJsonArray
                .mapNotNull { el ->
                    val a = getObject(el) ?: return@mapNotNull null
                    val id = getString(a, "id") ?: return@mapNotNull null
                    CreatorRuleAction(
                        id = id,
                        label = getString(a, "label") ?: actionLabels[id] ?: id,
                        points = getInt(a, "points", 0),
                        limitLabel = getString(a, "limit_label")
                            ?: getInteger(a, "daily_cap")?.let { "conta até $it por dia" }
                    )
                }
            obj.get("actions")?.isJsonObject == true -> obj["actions"].asJsonObject.entrySet()
                .mapNotNull { (key, value) ->
                    val a = getObject(value) ?: return@mapNotNull null
                    CreatorRuleAction(
                        id = key,
                        label = getString(a, "label") ?: actionLabels[key] ?: key,
                        points = getInt(a, "points", 0),
                        limitLabel = getString(a, "limit_label")
                            ?: getInteger(a, "daily_cap")?.let { "conta até $it por dia" }
                    )
                }
            else -> emptyList()
        }.ifEmpty { defaultActions }

        // Rule goals always have reached forced to false, since reached depends on the user's
        // points; parseVipState recomputes it. If no valid goal remains, defaultGoals is used.
        val goals = getArray(obj, "goals")?.mapIndexedNotNull { index, el ->
            parseGoal(getObject(el), index, pointsMonth = -1)?.copy(reached = false)
        }?.ifEmpty { null } ?: defaultGoals

        return CreatorRules(
            actions = actions,
            goals = goals,
            top3Days = getInteger(obj, "top3_days")?.takeIf { it >= 0 } ?: 7,
            notCounted = getArray(obj, "not_counted")?.mapNotNull { getText(it) }?.ifEmpty { null }
                ?: defaultNotCounted
        )
    }

    /**
     * The built-in onboarding missions, used only for legacy payloads.
     */
    private fun defaultStartMissions() = listOf(
        CreatorMission("profile", "Complete seu perfil", "Foto, nome e @ no Social", 0, 1, 10, false, "profile"),
        CreatorMission("email", "Confirme seu e-mail", "Protege sua conta e libera prêmios", 0, 1, 10, false, "email"),
        CreatorMission("first_post", "Faça seu primeiro post", "Conte o que você está assistindo", 0, 1, 10, false, "post")
    )

    /**
     * The built-in daily missions for legacy payloads; together they give the fallback total of 3
     * used for the today bonus.
     */
    private fun defaultTodayMissions() = listOf(
        CreatorMission("like3", "Curta 3 posts", "de outras pessoas", 0, 3, 5, false, "like"),
        CreatorMission("reply1", "Responda 1 pessoa", "em um post de outra pessoa", 0, 1, 5, false, "reply"),
        CreatorMission("post1", "Poste sobre algo que assistiu", "Uma opinião, uma dica ou uma nota", 0, 1, 5, false, "post")
    )

    /**
     * The built-in weekly missions for legacy payloads.
     */
    private fun defaultWeekMissions() = listOf(
        CreatorMission("post_days3", "Poste em 3 dias diferentes", null, 0, 3, 20, false, "post"),
        CreatorMission("likes_received5", "Receba 5 curtidas", null, 0, 5, 15, false, "post"),
        CreatorMission("replies5", "Responda 5 pessoas", null, 0, 5, 15, false, "reply")
    )

    /**
     * Returns null for a non-object or for non-positive points, so callers using mapIndexedNotNull
     * drop the entry. The index defaults to the array position plus one and total_days falls back
     * to days. The claim status comes from claim.status, then claim_status, then "none".
     */
    private fun parseGoal(obj: JsonObject?, index: Int, pointsMonth: Int): CreatorGoal? {
        if (obj == null) return null
        val points = getInt(obj, "points", 0)
        if (points <= 0) return null
        val claim = getNestedObject(obj, "claim")
        return CreatorGoal(
            index = getInt(obj, "index", index + 1),
            points = points,
            totalDays = getInt(obj, "total_days", getInt(obj, "days", 0)),
            reached = getBoolean(obj, "reached", pointsMonth >= points),
            claimStatus = claim?.let { getString(it, "status") }
                ?: getString(obj, "claim_status")
                ?: "none",
            claimId = claim?.let { getString(it, "id") }
        )
    }

    /**
     * Positions fall back to array index plus one when rank and position are missing or
     * non-positive. Skipped non-object elements still consume an index, so those positions can
     * have gaps.
     */
    private fun parseRankEntries(arr: JsonArray) = arr.mapIndexedNotNull { index, el ->
        val item = getObject(el) ?: return@mapIndexedNotNull null
        val name = getString(item, "display_name") ?: getString(item, "displayName")
            ?: getString(item, "name") ?: getString(item, "username") ?: "Usuário"
        CreatorRankEntry(
            position = getInteger(item, "rank")?.takeIf { it > 0 }
                ?: getInteger(item, "position")?.takeIf { it > 0 }
                ?: index + 1,
            userId = getString(item, "id") ?: getString(item, "user_id"),
            displayName = name,
            avatarUrl = getString(item, "avatar_url") ?: getString(item, "avatar") ?: getString(item, "avatarUrl"),
            points = getInteger(item, "points") ?: getInteger(item, "xp_week") ?: getInteger(item, "xp") ?: 0,
            isMe = getBoolean(item, "is_me", false),
            isPremium = getBoolean(item, "is_premium", false)
        )
    }

    /**
     * The target is at least 1, so the derived done flag works. For example, progress 2 with
     * target 0 becomes target 1, and done is true unless the payload says otherwise.
     */
    private fun parseMissions(arr: JsonArray) = arr.mapNotNull { el ->
        val m = getObject(el) ?: return@mapNotNull null
        val id = getString(m, "id") ?: return@mapNotNull null
        val target = getInt(m, "target", 1).coerceAtLeast(1)
        val progress = getInt(m, "progress", 0).coerceAtLeast(0)
        CreatorMission(
            id = id,
            title = getString(m, "title") ?: id,
            subtitle = getString(m, "subtitle"),
            progress = progress,
            target = target,
            points = getInt(m, "points", 0),
            done = getBoolean(m, "done", progress >= target),
            action = getString(m, "action")
        )
    }

    private fun getNestedObject(obj: JsonObject, key: String): JsonObject? = getObject(obj.get(key))
    private fun getArray(obj: JsonObject, key: String): JsonArray? =
        obj.get(key)?.takeIf { it.isJsonArray }?.asJsonArray
    private fun getObject(el: JsonElement?): JsonObject? =
        el?.takeIf { it.isJsonObject }?.asJsonObject
    private fun getString(obj: JsonObject, key: String): String? =
        getText(obj.get(key))
    /**
     * Number and boolean primitives come back as their string form. Blank strings become null so
     * that they fall through the ?: chains to the next key.
     */
    private fun getText(el: JsonElement?): String? {
        if (el == null || !el.isJsonPrimitive) return null
        return runCatching { el.asString }.getOrNull()?.takeIf { it.isNotBlank() }
    }
    private fun getInt(obj: JsonObject, key: String, default: Int): Int =
        getInteger(obj, key) ?: default
    /**
     * Numbers are truncated through Double, so 4.9 gives 4 and a value beyond the Int range
     * saturates. Strings are trimmed and parsed, so " 12 " gives 12 and "3.7" gives 3. Booleans
     * and unparsable strings give null.
     */
    private fun getInteger(obj: JsonObject, key: String): Int? {
        val el = obj.get(key) ?: return null
        if (!el.isJsonPrimitive) return null
        val p = el.asJsonPrimitive
        return when {
            p.isNumber -> runCatching { p.asDouble.toInt() }.getOrNull()
            p.isString -> p.asString.trim().let { s ->
                s.toIntOrNull() ?: s.toDoubleOrNull()?.toInt()
            }
            else -> null
        }
    }
    /**
     * Nonzero numbers read as true. The strings 1/true/yes and 0/false/no are matched
     * case-insensitively after trimming. Any other value, and any non-primitive, returns the
     * default.
     */
    private fun getBoolean(obj: JsonObject, key: String, default: Boolean): Boolean {
        val el = obj.get(key) ?: return default
        if (!el.isJsonPrimitive) return default
        val p = el.asJsonPrimitive
        return when {
            p.isBoolean -> p.asBoolean
            p.isNumber -> runCatching { p.asInt != 0 }.getOrDefault(default)
            p.isString -> when (p.asString.trim().lowercase()) {
                "1", "true", "yes" -> true
                "0", "false", "no" -> false
                else -> default
            }
            else -> default
        }
    }
}
