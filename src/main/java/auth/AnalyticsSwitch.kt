package auth

/** Process-wide analytics switch, set once at start from the app-signature check. */
object AnalyticsSwitch {
    @Volatile
    var enabled: Boolean = false
        private set

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
