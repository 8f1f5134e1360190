package app.telemetry

import java.io.File

/**
 * Tiny append-only NDJSON file queue that caps itself. One event per line. The size cap and the
 * byte cap keep a long offline stretch from ever growing the file without bound; [takeBatch] returns
 * a bounded, in-order slice of the oldest lines.
 */
class LineFileQueue(
    private val file: File,
    private val maxLines: Int = 500,
    private val maxBytes: Long = 512L * 1024
) {

    data class Batch(val lines: List<String>, val bytes: Int)

    /**
     * -1 means not yet counted.
     */
    private var cachedCount = -1

    /** No events waiting to upload. */
    fun isEmpty(): Boolean = !file.isFile || file.length() == 0L

    fun append(line: String) = appendAll(listOf(line))

    fun appendAll(lines: List<String>) {
        // Line breaks become spaces so one event always stays one line. Blank lines are dropped
        // because readLines skips them, which would desync the cached count.
        val clean = lines.map { it.replace('\n', ' ').replace('\r', ' ') }.filter { it.isNotBlank() }
        if (clean.isEmpty()) return
        file.parentFile?.mkdirs()
        // The count is taken before writing. An unknown cache (-1) is counted from the file as it
        // was, and the new lines are then added on top.
        val count = size()
        file.appendText(clean.joinToString("\n", postfix = "\n"), Charsets.UTF_8)
        cachedCount = count + clean.size
        trim()
    }

    /** Drops the first [count] lines by rewriting the file with the rest. */
    fun dropFirst(count: Int) {
        if (count <= 0) return
        val lines = readLines()
        val kept = if (count >= lines.size) emptyList() else lines.subList(count, lines.size)
        rewrite(kept)
    }

    /** Oldest-first slice bounded by both count and bytes; returns at least one line when the queue has any. */
    fun takeBatch(maxCount: Int, maxByteCount: Int): Batch {
        val out = ArrayList<String>(maxCount)
        var bytes = 0
        for (line in readLines()) {
            // The +1 is the trailing newline, so "abc" costs 4 bytes, matching what the file
            // stores.
            val len = line.toByteArray(Charsets.UTF_8).size + 1
            // The first line is always taken, even past maxByteCount or with maxCount 0, so one
            // oversized line cannot block the queue.
            if (out.isNotEmpty() && (out.size >= maxCount || bytes + len > maxByteCount)) break
            out.add(line)
            bytes += len
        }
        return Batch(out, bytes)
    }

    /** Counts once and caches; appending, rewriting and clearing keep the cached count up to date. */
    fun size(): Int = if (cachedCount >= 0) cachedCount else readLines().size.also { cachedCount = it }

    fun clear() {
        runCatching { file.delete() }
        cachedCount = 0
    }

    fun trim() {
        if (!file.isFile) return
        if (size() <= maxLines && file.length() <= maxBytes) return
        rewrite(Trimmer.trim(readLines(), maxLines, maxBytes))
    }

    private fun readLines(): List<String> {
        if (!file.isFile) return emptyList()
        return runCatching { file.readLines(Charsets.UTF_8).filter { it.isNotBlank() } }.getOrDefault(emptyList())
    }

    private fun rewrite(lines: List<String>) {
        if (lines.isEmpty()) {
            clear()
            return
        }
        // Writing to a sibling temp file and renaming keeps a partial write from replacing the
        // queue.
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeText(lines.joinToString("\n", postfix = "\n"), Charsets.UTF_8)
        // If the rename fails, for example because the target exists, the old file is deleted and
        // the rename tried once more.
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
        cachedCount = lines.size
    }

    companion object Trimmer {
        fun trim(lines: List<String>, maxLines: Int, maxBytes: Long): List<String> {
            val out = ArrayList(lines)
            var bytes = out.sumOf { it.toByteArray(Charsets.UTF_8).size + 1L }
            fun needsTrim() = out.size > maxLines || bytes > maxBytes
            fun removeAt(index: Int) {
                bytes -= out[index].toByteArray(Charsets.UTF_8).size + 1L
                out.removeAt(index)
            }
            // Drop cast events first, then the oldest lines.
            while (needsTrim()) {
                // This is a raw substring match, so it only finds cast events serialized with no
                // spaces around the colon.
                val castIndex = out.indexOfFirst { it.contains("\"n\":\"cast\"") }
                if (castIndex < 0) break
                removeAt(castIndex)
            }
            // Oldest lines go first. With maxLines 500, no cast events and 503 lines, the first 3
            // are removed.
            while (needsTrim() && out.isNotEmpty()) removeAt(0)
            return out
        }
    }
}
