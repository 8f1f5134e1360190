package app.ui.community

// Maps a list index to the transformed item at that index.
public class IndexedListMapperB<T, R>(
    @JvmField
    internal val transform: (T) -> R,
    @JvmField
    internal val items: List<T>,
) : (Int) -> R {
    /**
     * Index must be within items; each call reruns transform, nothing cached.
     */
    override operator fun invoke(index: Int): R = transform(items[index])
}
