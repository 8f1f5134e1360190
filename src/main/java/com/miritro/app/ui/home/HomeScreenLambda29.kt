/*
 * Holds sixteen values: thirteen functions of various arities followed by three Ints. Calling the
 * instance with a composer and a changed value passes all sixteen, in their stored order, into
 * homeScreenContent, and returns whatever that call returns.
 */
package com.miritro.app.ui.home

import androidx.compose.runtime.Composer

// Forwards the captured arguments, the composer and the changed flags to homeScreenContent.
class HomeScreenLambda29(
    private val captured0: Function1<*, *>,
    private val captured1: Function3<*, *, *, *>,
    private val captured2: Function4<*, *, *, *, *>,
    private val captured3: Function0<*>,
    private val captured4: Function2<*, *, *>,
    private val captured5: Function0<*>,
    private val captured6: Function0<*>,
    private val captured7: Function0<*>,
    private val captured8: Function0<*>,
    private val captured9: Function0<*>,
    private val captured10: Function2<*, *, *>,
    private val captured11: Function2<*, *, *>,
    private val captured12: Function0<*>,
    private val captured13: Int,
    private val captured14: Int,
    private val captured15: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Both arguments are cast with as, so a composer that is not a Composer, or a changed value
     * that is not an Int, fails with an exception before homeScreenContent runs.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The fields are typed only by arity, so their order has to match homeScreenContent's
        // parameters position by position.
        return homeScreenContent(
            captured0,
            captured1,
            captured2,
            captured3,
            captured4,
            captured5,
            captured6,
            captured7,
            captured8,
            captured9,
            captured10,
            captured11,
            captured12,
            captured13,
            captured14,
            captured15,
            composer as Composer,
            changed as Int
        )
    }
}
