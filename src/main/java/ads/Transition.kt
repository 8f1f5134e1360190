/*
 * Three states, of which only Moved carries the isNew and forward flags.
 */
package ads

sealed class Transition {
    object Start : Transition()
    data class Moved(val isNew: Boolean, val forward: Boolean) : Transition()
    object Stopped : Transition()
}
