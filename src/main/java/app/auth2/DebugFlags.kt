package app.auth2

import com.miritro.app.BuildConfig

/** Debug switches: on only in a debug build. */
object DebugFlags {
    val isEnabled: Boolean get() = BuildConfig.DEBUG
}
