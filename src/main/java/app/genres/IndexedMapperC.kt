package app.genres

// Applies the mapper to the list item at the given index.
internal class IndexedMapperC<T, R>(
	private val mapper: Function1<T, R>,
	private val list: List<T>
) : Function1<Any?, R> {
	/**
	 * Negative or too-large indexes throw IndexOutOfBoundsException.
	 */
	fun mapAt(index: Int): R {
		return mapper(list[index])
	}

	override fun invoke(p1: Any?): R {
		return mapAt((p1 as Number).toInt())
	}
}
