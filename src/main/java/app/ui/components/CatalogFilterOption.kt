/*
 * Pairs an optional id with a display label; toString prints both.
 */
package app.ui.components

data class CatalogFilterOption(
    val id: String?,
    val label: String
) {
    override fun toString(): String {
        return "CatalogFilterOption(id=$id, label=$label)"
    }
}
