/*
 * Holds a JSON payload cached under a key, timestamped when created.
 */
package app.repository

data class ApiCacheEntity(
    val key: String,
    val payloadJson: String,
    val updatedAt: Long = System.currentTimeMillis(),
)
