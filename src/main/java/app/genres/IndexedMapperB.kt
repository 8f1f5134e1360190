package app.genres

// Applies the mapper to the list item at the given index.
internal class IndexedMapperB(
	private val mapper: Function1<Any?, Any?>,
	private val list: List<Any?>
) : Function1<Any?, Any?> {
	fun mapAt(index: Int): Any? {
		return mapper(list[index])
	}

	override fun invoke(p1: Any?): Any? {
		// Non-numeric arguments throw ClassCastException; 3.9 selects index 3.
		return mapAt((p1 as Number).toInt())
	}
}
