package app.ui.community

// Maps a list index to the transformed item at that index.
public class IndexedListMapper<T, R>(
    @JvmField
    internal val transform: (T) -> R,
    @JvmField
    internal val items: List<T>,
) : (Int) -> R {
    /**
     * An index outside items throws; transform runs again on each call.
     */
    override operator fun invoke(index: Int): R = transform(items[index])
}
