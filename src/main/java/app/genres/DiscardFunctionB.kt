package app.genres

// Yields no value for any item.
internal object DiscardFunctionB : Function1<Any?, Nothing?> {
	/**
	 * Returns null for any argument; it never reads the input.
	 */
	override fun invoke(p1: Any?): Nothing? {
		return null
	}
}
