/*
 * Holds eight prebuilt content lambdas for loading placeholders, each wrapping one private
 * function that draws shapes through skeletonBox, skeletonLine, skeletonListItem or
 * genresHeaderSkeleton. Three of the lambdas take an item index and either pass it on or vary
 * widths by it; the other five always draw the same thing. Every function takes the same path: it
 * settles its change flags, lets composer.q decide between running the body and calling
 * composer.O(), and brackets the body with j1.t_2.o and j1.t_2.n only when j1.t_2.k() is true.
 * Layout nodes are opened with composer.M(), filled through an updater in a fixed order and closed
 * with composer.z(). The integer key that each field hands to l_2.b matches the key its function
 * reports to j1.t_2.o, so a key changed in one place must be changed in the other.
 */
package app.ui.components

import app.ui.theme.CardBorder
import app.ui.theme.CardSurface
import app.theme.Spacing

import c2.c_2
import c2.j_2
import c2.m_2

import sorting.g_2

import f0.b4_2
import f0.e0_2
import f0.i0_2
import f0.i_2
import f0.k_2
import f0.s3_2
import f0.w3_2
import f0.w_2
import f0.x_2
import f0.y3_2

import i0.z_2

import j1.r_2

import v1.l_2

import z.p_2

/**
 * Content lambdas of the skeleton placeholders, created once and shared by every composition.
 */
internal object SkeletonsComposables {
    /**
     * The value is built once when the object initialises, and the private setter keeps outside
     * code from replacing it. The flag passed beside the key is false for all eight fields, so
     * keep it consistent when adding one.
     */
    var cardRow: (z_2, Int, r_2, Int) -> Unit = l_2.b(
        -2089610395,
        false,
        { itemScope: z_2, index: Int, composer: r_2, changed: Int -> cardRowContent(itemScope, index, composer, changed) }
    )
        private set

    /**
     * The index received here reaches skeletonListItem unchanged, so each list row can differ by
     * position.
     */
    var skeletonItems: (z_2, Int, r_2, Int) -> Unit = l_2.b(
        -1140416267,
        false,
        { itemScope: z_2, index: Int, composer: r_2, changed: Int -> skeletonItemsContent(itemScope, index, composer, changed) }
    )
        private set

    var skeletonItem: (z_2, Int, r_2, Int) -> Unit = l_2.b(
        1284579678,
        false,
        { itemScope: z_2, index: Int, composer: r_2, changed: Int -> skeletonItemContent(itemScope, index, composer, changed) }
    )
        private set

    /**
     * Takes no index, so every placement of this lambda draws an identical block.
     */
    var placeholderPoster: (z_2, r_2, Int) -> Unit = l_2.b(
        -1309704715,
        false,
        { itemScope: z_2, composer: r_2, changed: Int -> placeholderPosterContent(itemScope, composer, changed) }
    )
        private set

    var card: (z_2, r_2, Int) -> Unit = l_2.b(
        -312352322,
        false,
        { itemScope: z_2, composer: r_2, changed: Int -> cardContent(itemScope, composer, changed) }
    )
        private set

    var smallPoster: (z_2, r_2, Int) -> Unit = l_2.b(
        -1670164426,
        false,
        { itemScope: z_2, composer: r_2, changed: Int -> smallPosterContent(itemScope, composer, changed) }
    )
        private set

    var textLines: (z_2, r_2, Int) -> Unit = l_2.b(
        -2030624137,
        false,
        { itemScope: z_2, composer: r_2, changed: Int -> textLinesContent(itemScope, composer, changed) }
    )
        private set

    var largePoster: (z_2, r_2, Int) -> Unit = l_2.b(
        1903883448,
        false,
        { itemScope: z_2, composer: r_2, changed: Int -> largePosterContent(itemScope, composer, changed) }
    )
        private set

    /**
     * Draws one grid placeholder: a poster box, then three lines of varying width, stacked inside
     * a single column-like node.
     */
    @JvmStatic
    private fun skeletonItemContent(itemScope: z_2, index: Int, composer: r_2, changed: Int) {
        var dirty = changed
        // The index bits 0x30 are zero only when the caller gave no verdict on index. In that case
        // composer.c(index) decides: 32 marks it as changed and 16 as unchanged, so later checks
        // never see an undecided index.
        if ((dirty and 0x30) == 0) {
            dirty = dirty or if (composer.c(index)) 32 else 16
        }
        // The body is skipped only when the masked flags equal 144. Worked example: dirty = 144
        // gives 144 and 0x91 = 144, so the first argument is false. If composer.c(index) returned
        // true, dirty becomes 32, 32 and 0x91 = 0 differs from 144, and the body runs.
        if (composer.q((dirty and 0x91) != 144, dirty and 1)) {
            // j1.t_2.o here and j1.t_2.n at the end are called under the same k() check, so they
            // stay paired. The key matches the one the skeletonItem field gives to l_2.b.
            if (j1.t_2.k()) {
                j1.t_2.o(1284579678, dirty, -1, "com.example.app.ui.components.ComposableSingletons\$SkeletonsKt.lambda\$1284579678.<anonymous> (Skeletons.kt:382)")
            }
            val modifier = m_2.a_5
            val fillWidth = y3_2.h(modifier, 0.0f, 1, null)
            // The measure policy, key hash, local map and materialised modifier are all computed
            // before the node opens, because the updater writes them into the node right after
            // composer.M().
            val measurePolicy = e0_2.a(i_2.a.j(), c_2.a.k(), composer, 0)
            val keyHash = java.lang.Long.hashCode(j1.m_2.b(composer, 0))
            val localMap = composer.u()
            val materialized = j_2.e(composer, fillWidth)
            val node = g_2.a9
            val factory = node.b()
            // When composer.l() returns null, j1.m_2.d() runs before the node opens; the remaining
            // steps then proceed as normal.
            if (composer.l() == null) {
                j1.m_2.d()
            }
            composer.M()
            // composer.f() picks between creating a new node from factory via B and reusing the
            // existing one via v. Either way, the updater below writes the same five values.
            if (composer.f()) {
                composer.B(factory)
            } else {
                composer.v()
            }
            // The five updater writes run in a fixed order (policy, local map, key hash, node.a(),
            // modifier), and every node block in this object repeats that order.
            val updater = j1.l6_2.b(composer)
            j1.l6_2.f(updater, measurePolicy, node.d())
            j1.l6_2.f(updater, localMap, node.f())
            j1.l6_2.f(updater, keyHash, node.c())
            j1.l6_2.d(updater, node.a())
            j1.l6_2.f(updater, materialized, node.e())
            val columnScope = i0_2.a
            // Poster in a 2:3 aspect ratio
            val posterModifier = k_2.b(y3_2.h(modifier, 0.0f, 1, null), 0.6666667f, false, 2, null)
            skeletonBox(posterModifier, n0.g_2.c(y3.h_2.g(7f)), null, composer, 6, 4)
            b4_2.a(y3_2.i(modifier, y3.h_2.g(7f)), composer, 6)
            skeletonLine(y3_2.g(modifier, 0.9f), y3.h_2.g(15f), y3.h_2.g(10f), null, composer, 438, 8)
            // The width fraction cycles with position. Index 4 gives 4 % 3 = 1, so the line is
            // 0.42 wide; index 5 gives 2, so it is 0.62. Neighbouring items therefore show ragged
            // second lines rather than identical ones.
            skeletonLine(y3_2.g(modifier, if (index % 3 == 1) 0.42f else 0.62f), y3.h_2.g(15f), y3.h_2.g(10f), null, composer, 432, 8)
            b4_2.a(y3_2.i(modifier, y3.h_2.g(4f)), composer, 6)
            skeletonLine(y3_2.g(modifier, 0.7f), y3.h_2.g(12f), y3.h_2.g(6f), null, composer, 438, 8)
            // Closes the node opened by composer.M(); without this call every later node would be
            // nested inside this item.
            composer.z()
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            // Reached when composer.q returns false; nothing is drawn and the existing output is
            // reused.
            composer.O()
        }
    }

    /**
     * Forwards the index to skeletonListItem, passing null and 0.0f for its first two arguments.
     */
    @JvmStatic
    private fun skeletonItemsContent(itemScope: z_2, index: Int, composer: r_2, changed: Int) {
        var dirty = changed
        if ((dirty and 0x30) == 0) {
            dirty = dirty or if (composer.c(index)) 32 else 16
        }
        if (composer.q((dirty and 0x91) != 144, dirty and 1)) {
            if (j1.t_2.k()) {
                j1.t_2.o(-1140416267, dirty, -1, "com.example.app.ui.components.ComposableSingletons\$SkeletonsKt.lambda\$-1140416267.<anonymous> (Skeletons.kt:366)")
            }
            // The index flags are moved from bits 0x30 to bits 0x380 to line up with index's place
            // as the third argument. Worked example: dirty = 32 gives 32 shl 3 = 256, and 256 and
            // 0x380 = 256.
            skeletonListItem(null, 0.0f, index, composer, (dirty shl 3) and 0x380, 3)
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            composer.O()
        }
    }

    /**
     * With no index parameter, the skip check uses mask 17 alone. changed = 16 gives 16 and 17 =
     * 16, which equals 16, so the body is skipped; changed = 0 gives 0, and it runs.
     */
    @JvmStatic
    private fun placeholderPosterContent(itemScope: z_2, composer: r_2, changed: Int) {
        if (composer.q((changed and 17) != 16, changed and 1)) {
            if (j1.t_2.k()) {
                j1.t_2.o(-1309704715, changed, -1, "com.example.app.ui.components.ComposableSingletons\$SkeletonsKt.lambda\$-1309704715.<anonymous> (Skeletons.kt:629)")
            }
            // A single box with the value 154 applied through y3_2.i, and Spacing.large as its
            // shape argument.
            skeletonBox(y3_2.i(y3_2.h(m_2.a_5, 0.0f, 1, null), y3.h_2.g(154f)), Spacing.large, null, composer, 6, 4)
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            composer.O()
        }
    }

    @JvmStatic
    private fun smallPosterContent(itemScope: z_2, composer: r_2, changed: Int) {
        if (composer.q((changed and 17) != 16, changed and 1)) {
            if (j1.t_2.k()) {
                j1.t_2.o(-1670164426, changed, -1, "com.example.app.ui.components.ComposableSingletons\$SkeletonsKt.lambda\$-1670164426.<anonymous> (Skeletons.kt:631)")
            }
            // Uses the same genresHeaderSkeleton as largePosterContent, only with the smaller pair
            // 110 and 196 instead of 150 and 250.
            genresHeaderSkeleton(y3.h_2.g(110f), y3.h_2.g(196f), composer, 54)
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            composer.O()
        }
    }

    /**
     * Lays out three boxes of fixed widths in a row-like node spaced by 8.
     */
    @JvmStatic
    private fun textLinesContent(itemScope: z_2, composer: r_2, changed: Int) {
        if (composer.q((changed and 17) != 16, changed and 1)) {
            if (j1.t_2.k()) {
                j1.t_2.o(-2030624137, changed, -1, "com.example.app.ui.components.ComposableSingletons\$SkeletonsKt.lambda\$-2030624137.<anonymous> (Skeletons.kt:633)")
            }
            val arrangement = i_2.a.q(y3.h_2.g(8f))
            val modifier = m_2.a_5
            val measurePolicy = s3_2.b(arrangement, c_2.a.l(), composer, 6)
            val keyHash = java.lang.Long.hashCode(j1.m_2.b(composer, 0))
            val localMap = composer.u()
            val materialized = j_2.e(composer, modifier)
            val node = g_2.a9
            val factory = node.b()
            if (composer.l() == null) {
                j1.m_2.d()
            }
            composer.M()
            if (composer.f()) {
                composer.B(factory)
            } else {
                composer.v()
            }
            val updater = j1.l6_2.b(composer)
            j1.l6_2.f(updater, measurePolicy, node.d())
            j1.l6_2.f(updater, localMap, node.f())
            j1.l6_2.f(updater, keyHash, node.c())
            j1.l6_2.d(updater, node.a())
            j1.l6_2.f(updater, materialized, node.e())
            val rowScope = w3_2.a
            // composer.X and composer.R bracket the loop under their own key, so the group of
            // boxes stays grouped even though it is produced by iteration.
            composer.X(-1959241841)
            // Widths 118, 96 and 124 all share height 44 and shape value 11; adding or removing an
            // entry changes the box count directly.
            for (width in listOf(y3.h_2.d(y3.h_2.g(118f)), y3.h_2.d(y3.h_2.g(96f)), y3.h_2.d(y3.h_2.g(124f)))) {
                skeletonBox(y3_2.r(m_2.a_5, width.l(), y3.h_2.g(44f)), n0.g_2.c(y3.h_2.g(11f)), null, composer, 0, 4)
            }
            composer.R()
            composer.z()
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            composer.O()
        }
    }

    /**
     * Same call as smallPosterContent with the larger values 150 and 250.
     */
    @JvmStatic
    private fun largePosterContent(itemScope: z_2, composer: r_2, changed: Int) {
        if (composer.q((changed and 17) != 16, changed and 1)) {
            if (j1.t_2.k()) {
                j1.t_2.o(1903883448, changed, -1, "com.example.app.ui.components.ComposableSingletons\$SkeletonsKt.lambda\$1903883448.<anonymous> (Skeletons.kt:639)")
            }
            genresHeaderSkeleton(y3.h_2.g(150f), y3.h_2.g(250f), composer, 54)
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            composer.O()
        }
    }

    /**
     * Builds one card of height 172 that holds two outer children: a column of two text lines and
     * a box of three overlapping posters. That makes three nested node blocks in all.
     */
    @JvmStatic
    private fun cardRowContent(itemScope: z_2, index: Int, composer: r_2, changed: Int) {
        var dirty = changed
        if ((dirty and 0x30) == 0) {
            dirty = dirty or if (composer.c(index)) 32 else 16
        }
        if (composer.q((dirty and 0x91) != 144, dirty and 1)) {
            if (j1.t_2.k()) {
                j1.t_2.o(-2089610395, dirty, -1, "com.example.app.ui.components.ComposableSingletons\$SkeletonsKt.lambda\$-2089610395.<anonymous> (Skeletons.kt:641)")
            }
            val modifier = m_2.a_5
            val cardModifier = y3_2.i(y3_2.h(modifier, 0.0f, 1, null), y3.h_2.g(172f))
            // Clipped card with background and a 1dp border
            val borderedModifier = p_2.h(z.j_2.d(h2.h_2.a(cardModifier, Spacing.large), CardSurface, null, 2, null), y3.h_2.g(1f), CardBorder, Spacing.large)
            val alignment = c_2.a
            // The same kind of policy from f0.r_2.i is used again for the posters box, with
            // alignment.o() in both places.
            val boxPolicy = f0.r_2.i(alignment.o(), false)
            val keyHash = java.lang.Long.hashCode(j1.m_2.b(composer, 0))
            val localMap = composer.u()
            val materialized = j_2.e(composer, borderedModifier)
            val node = g_2.a9
            val factory = node.b()
            if (composer.l() == null) {
                j1.m_2.d()
            }
            composer.M()
            if (composer.f()) {
                composer.B(factory)
            } else {
                composer.v()
            }
            val updater = j1.l6_2.b(composer)
            j1.l6_2.f(updater, boxPolicy, node.d())
            j1.l6_2.f(updater, localMap, node.f())
            j1.l6_2.f(updater, keyHash, node.c())
            j1.l6_2.d(updater, node.a())
            j1.l6_2.f(updater, materialized, node.e())
            val boxScope: w_2 = x_2.a
            val contentModifier = f0.g3_2.r(modifier, y3.h_2.g(14f), y3.h_2.g(12f), y3.h_2.g(10f), 0.0f, 8, null)
            val columnPolicy = e0_2.a(i_2.a.j(), alignment.k(), composer, 0)
            val columnKeyHash = java.lang.Long.hashCode(j1.m_2.b(composer, 0))
            val columnLocalMap = composer.u()
            val columnMaterialized = j_2.e(composer, contentModifier)
            val columnFactory = node.b()
            if (composer.l() == null) {
                j1.m_2.d()
            }
            composer.M()
            if (composer.f()) {
                composer.B(columnFactory)
            } else {
                composer.v()
            }
            val columnUpdater = j1.l6_2.b(composer)
            j1.l6_2.f(columnUpdater, columnPolicy, node.d())
            j1.l6_2.f(columnUpdater, columnLocalMap, node.f())
            j1.l6_2.f(columnUpdater, columnKeyHash, node.c())
            j1.l6_2.d(columnUpdater, node.a())
            j1.l6_2.f(columnUpdater, columnMaterialized, node.e())
            val columnScope = i0_2.a
            // The title width alternates by parity: index 3 is odd, so the title is 104 wide,
            // while index 4 gives 84.
            val titleModifier = y3_2.u(modifier, y3.h_2.g(if (index % 2 == 0) 84f else 104f))
            val cardStyle = CardStyle.OnCard
            // Both lines pass CardStyle.OnCard, the same style the poster boxes use further down.
            skeletonLine(titleModifier, y3.h_2.g(19f), y3.h_2.g(12f), cardStyle, composer, 3504, 0)
            b4_2.a(y3_2.i(modifier, y3.h_2.g(2f)), composer, 6)
            skeletonLine(y3_2.u(modifier, y3.h_2.g(62f)), y3.h_2.g(14f), y3.h_2.g(8f), cardStyle, composer, 3510, 0)
            // Closes the column before the posters box opens. The posters therefore become a
            // sibling of the text column inside the outer box, not a child of the column.
            composer.z()
            // Stack of overlapping posters anchored inside the card
            val postersModifier = f0.u2_2.f(y3_2.r(boxScope.d(modifier, alignment.b()), y3.h_2.g(142f), y3.h_2.g(100f)), 0.0f, y3.h_2.g(14f), 1, null)
            val postersPolicy = f0.r_2.i(alignment.o(), false)
            val postersKeyHash = java.lang.Long.hashCode(j1.m_2.b(composer, 0))
            val postersLocalMap = composer.u()
            val postersMaterialized = j_2.e(composer, postersModifier)
            val postersFactory = node.b()
            if (composer.l() == null) {
                j1.m_2.d()
            }
            composer.M()
            if (composer.f()) {
                composer.B(postersFactory)
            } else {
                composer.v()
            }
            val postersUpdater = j1.l6_2.b(composer)
            j1.l6_2.f(postersUpdater, postersPolicy, node.d())
            j1.l6_2.f(postersUpdater, postersLocalMap, node.f())
            j1.l6_2.f(postersUpdater, postersKeyHash, node.c())
            j1.l6_2.d(postersUpdater, node.a())
            j1.l6_2.f(postersUpdater, postersMaterialized, node.e())
            composer.X(1071430958)
            // Each poster is 70 by 105 (2:3). The rightmost one starts at x = 72 and ends at 72 +
            // 70 = 142, exactly the area's width; the middle one sits at x = 36.
            for (offset in listOf(
                y3.h_2.d(y3.h_2.g(0f)) to y3.h_2.d(y3.h_2.g(18f)),
                y3.h_2.d(y3.h_2.g(72f)) to y3.h_2.d(y3.h_2.g(18f)),
                y3.h_2.d(y3.h_2.g(36f)) to y3.h_2.d(y3.h_2.g(0f)),
            )) {
                val offsetX = offset.first.l()
                val offsetY = offset.second.l()
                skeletonBox(y3_2.r(f0.u2_2.e(m_2.a_5, offsetX, offsetY), y3.h_2.g(70f), y3.h_2.g(105f)), n0.g_2.c(y3.h_2.g(6f)), CardStyle.OnCard, composer, 384, 0)
            }
            composer.R()
            // The first z() closes the posters box and the second closes the outer card box. This
            // matches the three M() calls, since the column was already closed above.
            composer.z()
            composer.z()
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            composer.O()
        }
    }

    /**
     * Draws a row of five chip-shaped boxes of height 34 and assorted widths, spaced by 8.
     */
    @JvmStatic
    private fun cardContent(itemScope: z_2, composer: r_2, changed: Int) {
        if (composer.q((changed and 17) != 16, changed and 1)) {
            if (j1.t_2.k()) {
                j1.t_2.o(-312352322, changed, -1, "com.example.app.ui.components.ComposableSingletons\$SkeletonsKt.lambda\$-312352322.<anonymous> (Skeletons.kt:622)")
            }
            val arrangement = i_2.a.q(y3.h_2.g(8f))
            val modifier = m_2.a_5
            val measurePolicy = s3_2.b(arrangement, c_2.a.l(), composer, 6)
            val keyHash = java.lang.Long.hashCode(j1.m_2.b(composer, 0))
            val localMap = composer.u()
            val materialized = j_2.e(composer, modifier)
            val node = g_2.a9
            val factory = node.b()
            if (composer.l() == null) {
                j1.m_2.d()
            }
            composer.M()
            if (composer.f()) {
                composer.B(factory)
            } else {
                composer.v()
            }
            val updater = j1.l6_2.b(composer)
            j1.l6_2.f(updater, measurePolicy, node.d())
            j1.l6_2.f(updater, localMap, node.f())
            j1.l6_2.f(updater, keyHash, node.c())
            j1.l6_2.d(updater, node.a())
            j1.l6_2.f(updater, materialized, node.e())
            val rowScope = w3_2.a
            composer.X(288959369)
            // The widths 60, 66, 62, 70 and 64 add up to 322 before spacing. Their uneven values
            // keep the chips from looking uniform.
            for (width in listOf(y3.h_2.d(y3.h_2.g(60f)), y3.h_2.d(y3.h_2.g(66f)), y3.h_2.d(y3.h_2.g(62f)), y3.h_2.d(y3.h_2.g(70f)), y3.h_2.d(y3.h_2.g(64f)))) {
                skeletonBox(y3_2.r(m_2.a_5, width.l(), y3.h_2.g(34f)), chipShape(), null, composer, 48, 4)
            }
            composer.R()
            composer.z()
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            // Skipped branch, as in the other functions: composer.O() reuses what was drawn
            // before.
            composer.O()
        }
    }
}
