package app.genres

// Applies the mapper to the list item at the given index.
internal class IndexedMapperD(
	private val mapper: Function1<Any?, Any?>,
	private val list: List<Any?>
) : Function1<Any?, Any?> {
	fun mapAt(index: Int): Any? {
		return mapper(list[index])
	}

	override fun invoke(p1: Any?): Any? {
		// Fails with ClassCastException unless given a Number; 1.5 becomes index 1.
		return mapAt((p1 as Number).toInt())
	}
}
