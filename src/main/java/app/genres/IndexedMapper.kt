package app.genres

// Applies the mapper to the list item at the given index.
internal class IndexedMapper constructor(
	private val mapper: Function1<Any?, Any?>,
	private val list: List<Any?>
) : Function1<Any?, Any?> {
	fun mapAt(index: Int): Any? {
		return mapper(list[index])
	}

	override fun invoke(p1: Any?): Any? {
		// A non-Number throws ClassCastException; 2.7 truncates to index 2.
		return mapAt((p1 as Number).toInt())
	}
}
