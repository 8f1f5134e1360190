package app.genres

// Applies the mapper to the list item at the given index.
internal class IndexedMapperF(
	private val mapper: Function1<Any?, Any?>,
	private val list: List<Any?>
) : Function1<Any?, Any?> {
	fun mapAt(index: Int): Any? {
		return mapper(list[index])
	}

	override fun invoke(p1: Any?): Any? {
		// Requires a Number argument; 4.2 truncates to index 4.
		return mapAt((p1 as Number).toInt())
	}
}
