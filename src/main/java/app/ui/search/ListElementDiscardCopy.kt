package app.ui.search

// Content type for an indexed list item: the item is read, no type is given.
internal class ListElementDiscardCopy(private val items: List<*>) : (Int) -> Any? {
    fun discardItem(i: Int): Any? {
        // Indexing throws for an out-of-range i even though the value is dropped.
        items[i]
        return null
    }

    override fun invoke(i: Int): Any? = discardItem(i)
}
