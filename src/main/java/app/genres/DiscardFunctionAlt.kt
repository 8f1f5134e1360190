package app.genres

// Yields no value for any item.
internal object DiscardFunctionAlt : Function1<Any?, Nothing?> {
	/**
	 * Every input, null included, maps to null; nothing is thrown.
	 */
	override fun invoke(p1: Any?): Nothing? {
		return null
	}
}
