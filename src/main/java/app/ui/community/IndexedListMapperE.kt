package app.ui.community

// Maps a list index to the transformed item at that index.
public class IndexedListMapperE<T, R>(
    @JvmField
    internal val transform: (T) -> R,
    @JvmField
    internal val items: List<T>,
) : (Int) -> R {
    /**
     * Throws for an index outside items; transform is not cached.
     */
    override operator fun invoke(index: Int): R = transform(items[index])
}
