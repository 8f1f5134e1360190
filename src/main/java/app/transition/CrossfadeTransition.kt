/*
 * The factory returns the NONE transition for results that are not a SuccessResult and for those
 * whose c() is CachePolicy.MEMORY_CACHE. For all other results it builds a crossfade. transition()
 * packs the target's drawable and the result's values into TransitionParams and passes them to
 * target.a for a success or target.c for an error.
 */
package app.transition

import ab.ErrorResult
import ab.ImageResult
import ab.SuccessResult
import ra.CachePolicy
import ta.TransitionParams

class CrossfadeTransition(
    private val target: TransitionTarget,
    private val result: ImageResult,
    /** The duration of the transition animation in milliseconds. */
    val durationMillis: Int,
    val fadeStart: Boolean,
) : Transition {

    init {
        // A zero or negative duration throws IllegalArgumentException during construction.
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun transition() {
        val params =
            TransitionParams(
                drawable = target.d(),
                metadata = result.a(),
                memoryCacheKey = result.b().J(),
                durationMillis = durationMillis,
                preferExactIntrinsicSize = result !is SuccessResult || !result.d(),
                force = fadeStart,
            )

        // Any other ImageResult type leaves the target untouched.
        when (result) {
            is SuccessResult -> target.a(params)
            is ErrorResult -> target.c(params)
        }
    }

    /** A factory that creates [CrossfadeTransition] instances. */
    class CrossfadeFactory(
        /** The duration of the transition animation in milliseconds. */
        private val durationMillis: Int = 100,
        private val fadeStart: Boolean = false,
    ) : Transition.Factory {

        init {
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        override fun create(target: TransitionTarget, result: ImageResult): Transition {
            if (result !is SuccessResult) return Transition.Factory.NONE.create(target, result)
            if (result.c() == CachePolicy.MEMORY_CACHE) return Transition.Factory.NONE.create(target, result)

            return CrossfadeTransition(
                target = target,
                result = result,
                durationMillis = durationMillis,
                fadeStart = fadeStart,
            )
        }

        /**
         * hashCode uses the same two fields, so equal factories hash alike.
         */
        override fun equals(other: Any?) =
            this === other ||
                other is CrossfadeFactory &&
                durationMillis == other.durationMillis &&
                fadeStart == other.fadeStart

        override fun hashCode() = durationMillis * 31 + fadeStart.hashCode()
    }
}
