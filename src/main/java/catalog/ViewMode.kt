package catalog

enum class ViewMode {
    GRID,
    FICHA,
}
