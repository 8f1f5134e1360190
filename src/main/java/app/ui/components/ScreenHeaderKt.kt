/*
 * Builds a screen header: a row holding a title column with an optional subtitle, followed by an
 * actions row with a search button and, unless turned off, a profile button. HeaderProfileButton
 * picks between a profile avatar, a remote avatar image and a plain icon, based on the active
 * profile and SessionManager login state. It also labels its clickable box with a matching
 * description. Both public functions compute dirty flags from changed and defaults, fill in
 * defaulted parameters, and emit nodes with paired M/z and X/R calls. They then register a restart
 * lambda through m()?.a that calls them again.
 */
package app.ui.components

import a3.i_2
import c2.c_2
import c2.j_2
import c2.m_2
import com.miritro.app.domain.profiles.ViewerProfile
import f0.f5_2
import f0.s3_2
import f0.v3_2
import f0.w3_2
import f0.y3_2
import g1.db_2
import g1.g2_2
import g1.k2_2
import app.icons.IconCatalog
import j1.e6_2
import j1.f4_2
import j1.r_2
import j1.w5_2
import j3.g0_2
import j3.u_2
import n0.g_2
import profiles.SyncPolicy
import app.ui.profiles.ViewerProfilesUiKt
import q3.b0_2
import app.auth2.SessionManager
import theme.AppPalette
import x3.v_2
import y3.w_2
import z.h0_2

/**
 * Bit 2 of defaults means contentColor was not supplied; the color is then replaced by the primary
 * palette color before use. ScreenHeader calls it this way, with 0L.
 */
fun HeaderProfileButton(onClick: () -> Unit, contentColor: Long, composer: r_2, changed: Int, defaults: Int) {
    var color = contentColor
    val restartComposer = composer.i(848884774)
    // Changed-flags bookkeeping used to skip recomposition.
    var dirty = if ((changed and 6) == 0) {
        changed or (if (restartComposer.I(onClick)) 4 else 2)
    } else {
        changed
    }
    val colorDefaulted = defaults and 2
    // A defaulted color forces bits 0x30. Otherwise, unless the caller already set those bits,
    // d(color) chooses 32 or 16.
    if (colorDefaulted != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.d(color)) 32 else 16)
    }
    // Mask 0x13 keeps bit 1 plus the low bit of each parameter group. The result equals 18 when
    // bits 2 and 16 are set and bit 1 is clear, as with onClick 2 and a defaulted color 0x30. In
    // that case q gets false and O() runs instead of the body.
    if (restartComposer.q((dirty and 0x13) != 18, dirty and 1)) {
        if (colorDefaulted != 0) {
            color = AppPalette.primaryColor()
        }
        if (j1.t_2.k()) {
            j1.t_2.o(848884774, dirty, -1, "com.sampleflix.app.ui.components.HeaderProfileButton (ScreenHeader.kt:85)")
        }
        val profileState = w5_2.b(SyncPolicy.activeProfile(), null, restartComposer, 0, 1)
        val profile = currentProfile(profileState)
        // A profile alone is not enough; SessionManager must also report a login. A profile named
        // Kids gives "Perfil: Kids", and every other case gives just "Perfil".
        val description = if (profile != null && SessionManager.isLoggedIn()) {
            "Perfil: ${profile.name}"
        } else {
            "Perfil"
        }
        val baseModifier = m_2.a_5
        // onClick from the caller is attached here, and this modifier later also carries the
        // semantics block.
        val clickModifier = h0_2.q(
            h2.h_2.a(y3_2.p(baseModifier, y3.h_2.g(44f)), g_2.f()),
            false,
            null,
            null,
            null,
            onClick,
            15,
            null
        )
        val descriptionChanged = restartComposer.W(description)
        var semanticsBlock = restartComposer.G()
        // The lambda is rebuilt and stored through w only when W reports a new description or G
        // returns r_2.a.a(). Otherwise the stored lambda is reused.
        if (descriptionChanged || semanticsBlock === r_2.a.a()) {
            semanticsBlock = { receiver: g0_2 -> setContentDescription(description, receiver) }
            restartComposer.w(semanticsBlock)
        }
        @Suppress("UNCHECKED_CAST")
        val semanticsModifier = u_2.c(clickModifier, true, semanticsBlock as (g0_2) -> Unit)
        val boxPolicy = f0.r_2.i(c_2.a.e(), false)
        // Emits the layout node for the avatar box.
        val compositeKeyHash = j1.m_2.b(restartComposer, 0).hashCode()
        val localMap = restartComposer.u()
        val materializedModifier = j_2.e(restartComposer, semanticsModifier)
        val nodeFactory = c3.g_2.a9
        val constructor = nodeFactory.b()
        if (restartComposer.l() == null) {
            j1.m_2.d()
        }
        // Each M in this file is matched by exactly one later z on every path; between them, B or
        // v runs depending on f(), followed by five updater writes.
        restartComposer.M()
        if (restartComposer.f()) {
            restartComposer.B(constructor)
        } else {
            restartComposer.v()
        }
        val updater = j1.l6_2.b(restartComposer)
        j1.l6_2.f(updater, boxPolicy, nodeFactory.d())
        j1.l6_2.f(updater, localMap, nodeFactory.f())
        j1.l6_2.f(updater, compositeKeyHash, nodeFactory.c())
        j1.l6_2.d(updater, nodeFactory.a())
        j1.l6_2.f(updater, materializedModifier, nodeFactory.e())
        // The branch repeats the profile-and-login test used for the description. When both hold,
        // ProfileAvatar is drawn at size 28.
        val profile1 = currentProfile(profileState)
        if (profile1 != null && SessionManager.isLoggedIn()) {
            // Each branch opens X with its own integer key and closes it with R on every path.
            restartComposer.X(-33010567)
            ViewerProfilesUiKt.ProfileAvatar(
                profile1.avatarKey,
                profile1.name,
                profile1.isMain,
                y3.h_2.g(28f),
                false,
                restartComposer,
                3072,
                16
            )
            restartComposer.R()
        } else {
            restartComposer.X(-32902470)
            val user = SessionManager.getCurrentUser()
            var avatarUrl = user?.displayAvatar()
            // The URL is kept only if it is non-null and non-blank and the user is logged in. A
            // value like "  " or a logged-out session falls through to the icon.
            if (avatarUrl == null || !SessionManager.isLoggedIn() || avatarUrl.isBlank()) {
                avatarUrl = null
            }
            if (avatarUrl != null) {
                restartComposer.X(-32758351)
                // Loads the remote avatar at size 26 with the description "Perfil".
                qa.u_2.b(
                    avatarUrl,
                    "Perfil",
                    h2.h_2.a(y3_2.p(baseModifier, y3.h_2.g(26f)), g_2.f()),
                    null,
                    null,
                    null,
                    i_2.a.a(),
                    0f,
                    null,
                    0,
                    false,
                    null,
                    restartComposer,
                    1572912,
                    0,
                    4024
                )
                restartComposer.R()
            } else {
                restartComposer.X(-32604343)
                // This icon fallback is drawn at size 22, tinted with the resolved color. The mask
                // shifts color's dirty bits 0x30 left by 6 into 0xc00: dirty 0x20 gives 0x800, and
                // or 0x1b0 yields 0x9b0.
                k2_2.e(
                    IconCatalog.profileIcon(),
                    "Perfil",
                    y3_2.p(baseModifier, y3.h_2.g(22f)),
                    color,
                    restartComposer,
                    ((dirty shl 6) and 0x1c00) or 0x1b0,
                    0
                )
                restartComposer.R()
            }
            // Closes the outer X(-32902470) opened for the branch without a logged-in profile.
            restartComposer.R()
        }
        // Closes the box node opened by M above.
        restartComposer.z()
        if (j1.t_2.k()) {
            j1.t_2.n()
        }
    } else {
        restartComposer.O()
    }
    val finalColor = color
    // The restart lambda captures the resolved color but the original changed and defaults, so a
    // defaulted color is filled in again on the next run.
    restartComposer.m()?.a { nextComposer: r_2, force: Int ->
        headerProfileButtonRestart(onClick, finalColor, changed, defaults, nextComposer, force)
    }
}

/**
 * A value that is neither null nor a ViewerProfile makes this cast throw ClassCastException.
 */
private fun currentProfile(state: e6_2): ViewerProfile? = state.value as ViewerProfile?

private fun setContentDescription(s: String, receiver: g0_2) {
    // Body of the cached semantics lambda; it receives the description current when that lambda
    // was built.
    j3.e0_2.a0(receiver, s)
}

private fun headerProfileButtonRestart(
    onClick: () -> Unit,
    contentColor: Long,
    changed: Int,
    defaults: Int,
    composer: r_2,
    force: Int
) {
    // Sets bit 1 of changed and passes it through f4_2.a; defaults is forwarded unchanged.
    HeaderProfileButton(onClick, contentColor, composer, f4_2.a(changed or 1), defaults)
}

/**
 * modifier, subtitle and showProfile are optional through defaults bits 8, 0x10 and 0x20, which
 * resolve to m_2.a_5, null and true.
 */
fun ScreenHeader(
    title: String,
    onSearchClick: () -> Unit,
    onProfileClick: () -> Unit,
    modifier: m_2?,
    subtitle: String?,
    showProfile: Boolean,
    composer: r_2,
    changed: Int,
    defaults: Int
) {
    var dirty = changed
    val restartComposer = composer.i(2107118463)
    // Changed-flags bookkeeping used to skip recomposition.
    if ((changed and 6) == 0) {
        dirty = (if (restartComposer.W(title)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.I(onSearchClick)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.I(onProfileClick)) 256 else 128)
    }
    var headerModifier = modifier
    val modifierDefaulted = defaults and 8
    if (modifierDefaulted != 0) {
        dirty = dirty or 0xc00
    } else if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.W(modifier)) 2048 else 1024)
    }
    var subtitleText = subtitle
    val subtitleDefaulted = defaults and 0x10
    if (subtitleDefaulted != 0) {
        dirty = dirty or 0x6000
    } else if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (restartComposer.W(subtitle)) 16384 else 8192)
    }
    var profileVisible = showProfile
    val showProfileDefaulted = defaults and 0x20
    if (showProfileDefaulted != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (restartComposer.a(showProfile)) 131072 else 65536)
    }
    // The mask 0x12493 keeps bit 1 plus the low bit of every group, and 74898 is 0x12492. The body
    // is therefore skipped only when bits 2, 16, 128, 1024, 8192 and 65536 are all set and bit 1
    // is clear. A group holding just its high bit, such as title 4, makes the test true.
    if (restartComposer.q((0x12493 and dirty) != 74898, dirty and 1)) {
        if (modifierDefaulted != 0) {
            headerModifier = m_2.a_5
        }
        if (subtitleDefaulted != 0) {
            subtitleText = null
        }
        if (showProfileDefaulted != 0) {
            profileVisible = true
        }
        if (j1.t_2.k()) {
            j1.t_2.o(2107118463, dirty, -1, "com.sampleflix.app.ui.components.ScreenHeader (ScreenHeader.kt:51)")
        }
        val backgroundModifier = f5_2.x(
            z.j_2.d(y3_2.h(headerModifier, 0f, 1, null), AppPalette.themeBackground(), null, 2, null)
        )
        val paddedModifier = f0.g3_2.q(
            backgroundModifier,
            y3.h_2.g(16f),
            y3.h_2.g(10f),
            y3.h_2.g(6f),
            y3.h_2.g(6f)
        )
        val alignments = c_2.a
        val verticalAlignment = alignments.i()
        val arrangements = f0.i_2.a
        // The outer row uses arrangements.i() and alignments.i(); it holds the title column and
        // then the actions row.
        val rowPolicy = s3_2.b(arrangements.i(), verticalAlignment, restartComposer, 48)
        // Emits the outer row node.
        val rowKeyHash = j1.m_2.b(restartComposer, 0).hashCode()
        val rowLocalMap = restartComposer.u()
        val rowMaterialized = j_2.e(restartComposer, paddedModifier)
        val nodeFactory = c3.g_2.a9
        val rowConstructor = nodeFactory.b()
        if (restartComposer.l() == null) {
            j1.m_2.d()
        }
        restartComposer.M()
        if (restartComposer.f()) {
            restartComposer.B(rowConstructor)
        } else {
            restartComposer.v()
        }
        val rowUpdater = j1.l6_2.b(restartComposer)
        j1.l6_2.f(rowUpdater, rowPolicy, nodeFactory.d())
        j1.l6_2.f(rowUpdater, rowLocalMap, nodeFactory.f())
        j1.l6_2.f(rowUpdater, rowKeyHash, nodeFactory.c())
        j1.l6_2.d(rowUpdater, nodeFactory.a())
        j1.l6_2.f(rowUpdater, rowMaterialized, nodeFactory.e())
        val rowScope = w3_2.a
        val baseModifier = m_2.a_5
        val columnModifier = v3_2.b(rowScope, baseModifier, 1f, false, 2, null)
        val columnPolicy = f0.e0_2.a(arrangements.j(), alignments.k(), restartComposer, 0)
        // Emits the title column node.
        val columnKeyHash = j1.m_2.b(restartComposer, 0).hashCode()
        val columnLocalMap = restartComposer.u()
        val columnMaterialized = j_2.e(restartComposer, columnModifier)
        val columnConstructor = nodeFactory.b()
        if (restartComposer.l() == null) {
            j1.m_2.d()
        }
        restartComposer.M()
        if (restartComposer.f()) {
            restartComposer.B(columnConstructor)
        } else {
            restartComposer.v()
        }
        val columnUpdater = j1.l6_2.b(restartComposer)
        j1.l6_2.f(columnUpdater, columnPolicy, nodeFactory.d())
        j1.l6_2.f(columnUpdater, columnLocalMap, nodeFactory.f())
        j1.l6_2.f(columnUpdater, columnKeyHash, nodeFactory.c())
        j1.l6_2.d(columnUpdater, nodeFactory.a())
        j1.l6_2.f(columnUpdater, columnMaterialized, nodeFactory.e())
        val titleColor = AppPalette.primaryColor()
        val titleSize = w_2.f(28)
        val titleLineHeight = w_2.f(34)
        val titleWeight = b0_2.b.b()
        val overflows = v_2.a
        // Title at text size 28 with line height 34. Title's own dirty bits, dirty and 0xe, travel
        // in the low bits of the mask.
        db_2.j(
            title, null, titleColor, null, titleSize, null, titleWeight, null, 0L, null, null, titleLineHeight,
            overflows.b(), false, 1, 0, null, null, restartComposer, (dirty and 0xe) or 0x186180, 25008, 239530
        )
        // Blank subtitles count as absent: "   " takes the X(1011861395) branch and draws nothing,
        // while "New" draws a second text at size 13 in the secondary color.
        val visibleSubtitle = if (subtitleText != null && !subtitleText.isBlank()) {
            subtitleText
        } else {
            null
        }
        if (visibleSubtitle == null) {
            restartComposer.X(1011861395)
        } else {
            restartComposer.X(1011861396)
            db_2.j(
                visibleSubtitle, null, AppPalette.secondaryColor(), null, w_2.f(13), null, null, null, 0L, null, null,
                w_2.f(17), overflows.b(), false, 1, 0, null, null, restartComposer, 24960, 25008, 239594
            )
        }
        // Closes whichever subtitle X was opened; the following z then closes the title column.
        restartComposer.R()
        restartComposer.z()
        val actionsAlignment = alignments.i()
        // The actions row is built from arrangements.q with 2 and the same alignments.i() as the
        // outer row.
        val actionsPolicy = s3_2.b(arrangements.q(y3.h_2.g(2f)), actionsAlignment, restartComposer, 54)
        // Emits the actions row node.
        val actionsKeyHash = j1.m_2.b(restartComposer, 0).hashCode()
        val actionsLocalMap = restartComposer.u()
        val actionsMaterialized = j_2.e(restartComposer, baseModifier)
        val actionsConstructor = nodeFactory.b()
        if (restartComposer.l() == null) {
            j1.m_2.d()
        }
        restartComposer.M()
        if (restartComposer.f()) {
            restartComposer.B(actionsConstructor)
        } else {
            restartComposer.v()
        }
        val actionsUpdater = j1.l6_2.b(restartComposer)
        j1.l6_2.f(actionsUpdater, actionsPolicy, nodeFactory.d())
        j1.l6_2.f(actionsUpdater, actionsLocalMap, nodeFactory.f())
        j1.l6_2.f(actionsUpdater, actionsKeyHash, nodeFactory.c())
        j1.l6_2.d(actionsUpdater, nodeFactory.a())
        j1.l6_2.f(actionsUpdater, actionsMaterialized, nodeFactory.e())
        // Search button bound to onSearchClick. Shifting dirty right by 3 moves its bits 0x30 into
        // 0x6, so 32 becomes 4.
        g2_2.c(
            onSearchClick,
            y3_2.p(baseModifier, y3.h_2.g(44f)),
            false,
            null,
            null,
            null,
            ScreenHeaderComposables.searchButtonContent,
            restartComposer,
            ((dirty shr 3) and 0xe) or 0x180030,
            60
        )
        // Shown when showProfile is true, which is the default. onProfileClick's bits 0x180 shift
        // right by 6 into 0x6, so 256 becomes 4, and defaults 2 makes the button use the primary
        // palette color.
        if (profileVisible) {
            restartComposer.X(-968125366)
            HeaderProfileButton(onProfileClick, 0L, restartComposer, (dirty shr 6) and 0xe, 2)
        } else {
            restartComposer.X(49635835)
        }
        // Closes the X opened on either branch of the profile check.
        restartComposer.R()
        // These two z calls close the actions row and then the outer row, in reverse order of
        // opening.
        restartComposer.z()
        restartComposer.z()
        if (j1.t_2.k()) {
            j1.t_2.n()
        }
    } else {
        restartComposer.O()
    }
    val finalModifier = headerModifier
    val finalSubtitle = subtitleText
    val finalShowProfile = profileVisible
    // Captures the resolved modifier, subtitle and showProfile plus the original changed and
    // defaults, so defaulted values are filled in again when the restart runs.
    restartComposer.m()?.a { nextComposer: r_2, force: Int ->
        screenHeaderRestart(
            title, onSearchClick, onProfileClick, finalModifier, finalSubtitle, finalShowProfile,
            changed, defaults, nextComposer, force
        )
    }
}

private fun screenHeaderRestart(
    title: String,
    onSearchClick: () -> Unit,
    onProfileClick: () -> Unit,
    modifier: m_2?,
    subtitle: String?,
    showProfile: Boolean,
    changed: Int,
    defaults: Int,
    composer: r_2,
    force: Int
) {
    // Forwards everything to ScreenHeader, with bit 1 set in changed before f4_2.a.
    ScreenHeader(title, onSearchClick, onProfileClick, modifier, subtitle, showProfile, composer, f4_2.a(changed or 1), defaults)
}
