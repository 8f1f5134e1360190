package app.genres

// Yields no value for any item.
internal object DiscardFunctionC : Function1<Any?, Nothing?> {
	/**
	 * Discards whatever it receives and yields null every time.
	 */
	override fun invoke(p1: Any?): Nothing? {
		return null
	}
}
