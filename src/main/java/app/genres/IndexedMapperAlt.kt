package app.genres

// Applies the mapper to the list item at the given index.
internal class IndexedMapperAlt<T, R>(private val mapper: Function1<T, R>, private val list: List<T>) : Function1<Any?, R> {
	/**
	 * An index outside the list throws IndexOutOfBoundsException before mapping.
	 */
	fun mapAt(index: Int): R = mapper(list[index])

	override fun invoke(p1: Any?): R = mapAt((p1 as Number).toInt())
}
