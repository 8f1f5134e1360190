/*
 * Outcomes of showing a full-screen ad; Failed carries a short reason string.
 */
package ads

sealed class AdResult {
    object Earned : AdResult()
    object NotEarned : AdResult()
    object Dismissed : AdResult()
    data class Failed(val reason: String) : AdResult()
}
