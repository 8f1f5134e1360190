package app.update

/** The update type returned by the backend decision endpoint. */
enum class UpdateType {
    NONE,
    OPTIONAL,
    FORCED;

    companion object {
        /**
         * Case-insensitive; null or unrecognised values map to NONE.
         */
        fun parse(value: String?): UpdateType = when (value?.lowercase()) {
            "forced" -> FORCED
            "optional" -> OPTIONAL
            else -> NONE
        }
    }
}
