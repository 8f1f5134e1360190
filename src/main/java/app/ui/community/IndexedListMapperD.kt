package app.ui.community

// Maps a list index to the transformed item at that index.
public class IndexedListMapperD<T, R>(
    @JvmField
    internal val transform: (T) -> R,
    @JvmField
    internal val items: List<T>,
) : (Int) -> R {
    /**
     * Index must lie within items; transform runs each time it's invoked.
     */
    override operator fun invoke(index: Int): R = transform(items[index])
}
