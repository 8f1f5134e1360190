/*
 * Candidate packages for one app; storePackage defaults to the first, so packages must be
 * non-empty.
 */
package app.device

data class MediaTarget(
    val label: String,
    val packages: List<String>,
    val storePackage: String = packages.first()
)
