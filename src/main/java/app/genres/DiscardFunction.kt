package app.genres

// Yields no value for any item.
internal object DiscardFunction : Function1<Any?, Nothing?> {
	/**
	 * Ignores its argument, including null, and always returns null.
	 */
	override fun invoke(p1: Any?): Nothing? {
		return null
	}
}
