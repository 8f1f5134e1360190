package app.genres

// Applies the mapper to the list item at the given index.
internal class IndexedMapperG(
	private val mapper: Function1<Any?, Any?>,
	private val list: List<Any?>
) : Function1<Any?, Any?> {
	fun mapAt(index: Int): Any? {
		return mapper(list[index])
	}

	override fun invoke(p1: Any?): Any? {
		// Casting a non-Number throws; the index is truncated, so 0.9 means 0.
		return mapAt((p1 as Number).toInt())
	}
}
