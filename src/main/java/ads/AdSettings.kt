/*
 * Global ad settings; by default test mode is off and there is no minimum interval.
 */
package ads

data class AdSettings(
    val testMode: Boolean = false,
    val globalMinIntervalSeconds: Int = 0,
    val shotsFreeEpisodes: Int = 3,
)
