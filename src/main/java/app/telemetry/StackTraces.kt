package app.telemetry

import java.security.MessageDigest

/** Crash fingerprints and compact stack-trace formatting. */
internal object StackTraces {

    /** 40-hex SHA-1 fingerprint: exception class + top few app frames (or top frames as fallback). */
    fun fingerprint(error: Throwable): String {
        val frames = collectFrames(error)
        // Messages and line numbers are left out, so the same failure gets the same fingerprint
        // even when its message text differs.
        return sha1(error.javaClass.name + "|" + frames.joinToString("|"))
    }

    /**
     * Cuts a trace dump down to the main thread's block: starts at the `"main"` thread header (or the
     * first line if there is none), stops at the next blank line and keeps at most [limit] lines.
     */
    fun extractTrace(trace: String, limit: Int = 60): String {
        val lines = trace.lines()
        val mainIndex = lines.indexOfFirst { it.contains("\"main\"") }
        val start = mainIndex.coerceAtLeast(0)
        val out = ArrayList<String>(limit)
        for (i in start until lines.size) {
            val line = lines[i]
            // Blank lines end the copy only after a "main" header was found. Without one, only the
            // limit stops it. The first line is always kept.
            if (i > start && mainIndex >= 0 && line.isBlank()) {
                // main-thread block ended at the first blank line
                break
            }
            out.add(line)
            if (out.size >= limit) break
        }
        return out.joinToString("\n").trim()
    }

    fun sha1(s: String): String {
        val bytes = MessageDigest.getInstance("SHA-1").digest(s.toByteArray(Charsets.UTF_8))
        // Each signed byte prints as two lowercase hex digits (-1 gives "ff"), so SHA-1's 20 bytes
        // give 40 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Renders a throwable Java-style with up to [limit] frames across its cause chain
     * (at most 6 throwables).
     */
    fun formatStackTrace(error: Throwable, limit: Int = 60): String {
        val sb = StringBuilder()
        var frames = 0
        var current: Throwable? = error
        var depth = 0
        val seen = HashSet<Throwable>()
        // seen stops on cyclic cause chains, and depth caps the walk at 6 throwables.
        while (current != null && depth < 6 && seen.add(current)) {
            if (depth > 0) sb.append("Caused by: ")
            sb.append(current.javaClass.name)
            LogSanitizer.sanitize(current.message, 160)?.let { sb.append(": ").append(it) }
            sb.append('\n')
            val trace = current.stackTrace
            var i = 0
            while (i < trace.size && frames < limit) {
                val e = trace[i]
                sb.append("\tat ").append(e.className).append('.').append(e.methodName)
                    .append('(').append(e.fileName ?: "Unknown Source")
                    .append(if (e.lineNumber >= 0) ":" + e.lineNumber else "")
                    .append(")\n")
                frames++
                i++
            }
            if (i < trace.size) sb.append("\t... ").append(trace.size - i).append(" more\n")
            // The frame budget is shared across the whole chain, so once the outer trace uses it
            // up, no causes are printed.
            if (frames >= limit) break
            current = current.cause
            depth++
        }
        return sb.toString().trim()
    }

    /** "Class.method" labels of the failing spot: first app-owned frame(s) across the cause chain. */
    fun collectFrames(error: Throwable, max: Int = 3): List<String> {
        val app = ArrayList<String>(max)
        val fallback = ArrayList<String>(max)
        var t: Throwable? = error
        var i = 0
        val seen = HashSet<Throwable>()
        while (t != null && i < 6 && seen.add(t)) {
            for (frame in t.stackTrace) {
                val label = frame.className + "." + frame.methodName
                // The fallback takes the first max frames overall, outermost throwable first,
                // whoever owns them.
                if (fallback.size < max) fallback.add(label)
                if (frame.className.contains("com.miritro.")) {
                    app.add(label)
                    // Returns as soon as max app frames are found, so deeper causes do not affect
                    // the fingerprint.
                    if (app.size >= max) return app
                }
            }
            t = t.cause
            i++
        }
        return if (app.isNotEmpty()) app else fallback
    }
}
