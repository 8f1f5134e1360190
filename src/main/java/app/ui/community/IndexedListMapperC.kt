package app.ui.community

// Maps a list index to the transformed item at that index.
public class IndexedListMapperC<T, R>(
    @JvmField
    internal val transform: (T) -> R,
    @JvmField
    internal val items: List<T>,
) : (Int) -> R {
    /**
     * An out-of-range index throws; transform is reapplied on every call.
     */
    override operator fun invoke(index: Int): R = transform(items[index])
}
