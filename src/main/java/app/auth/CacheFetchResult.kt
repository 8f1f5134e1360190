/*
 * Carries untyped cached data or an error; a null error counts as success.
 */
package app.auth

data class CacheFetchResult(
    val data: Any? = null,
    val error: String? = null,
) {
    val isWithoutError: Boolean
        get() = error == null
}
