package app.genres

// Applies the mapper to the list item at the given index.
internal class IndexedMapperE<T, R>(
	private val mapper: Function1<T, R>,
	private val list: List<T>
) : Function1<Any?, R> {
	/**
	 * Throws IndexOutOfBoundsException for indexes outside the list.
	 */
	fun mapAt(index: Int): R {
		return mapper(list[index])
	}

	override fun invoke(p1: Any?): R {
		return mapAt((p1 as Number).toInt())
	}
}
