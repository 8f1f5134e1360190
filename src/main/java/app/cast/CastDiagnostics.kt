package app.cast

import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.content.FileProvider

import app.telemetry.Telemetry

import com.syrilia.NativeApi

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Diagnóstico da transmissão. Grava os eventos num arquivo rotativo e monta um intent para
 * o usuário compartilhar o histórico.
 *
 * A escrita roda numa thread daemon dedicada, para que o chamador não espere pelo disco.
 *
 * Histórico em 2 arquivos — mais antigo é apagado ao passar de `MAX_BYTES`. */
object CastDiagnostics {

    private const val MAX_BYTES = 384L * 1024
    /**
     * SimpleDateFormat keeps mutable state, so log() formats while synchronized on it.
     */
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
    /**
     * A single thread runs the writes in submission order, so rotation and append never overlap.
     * As a daemon it does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { job ->
        Thread(job, "miritro-castdiag").apply { isDaemon = true }
    }

    @Volatile
    private var diagnosticsDir: File? = null

    fun init(context: Context) {
        if (diagnosticsDir != null) return
        val dir = File(context.applicationContext.filesDir, "diagnostics")
        dir.mkdirs()
        diagnosticsDir = dir
    }

    fun hasLogs(): Boolean {
        val dir = diagnosticsDir ?: return false
        return File(dir, "cast.log").length() > 0 || File(dir, "cast.1.log").length() > 0
    }

    /** Registra um evento. Chamável de qualquer thread. O Telemetry recebe sempre; o arquivo
     *  local só depois de [init]. */
    fun log(event: String, detail: String = "") {
        Telemetry.recordEvent(event, detail)
        val dir = diagnosticsDir ?: return
        val timestamp = synchronized(dateFormat) { dateFormat.format(Date()) }
        val line = buildString {
            append(timestamp).append(' ').append(event)
            if (detail.isNotBlank()) append(' ').append(detail)
            append('\n')
        }
        // A rejected submission or a write error is dropped, so logging never throws into the
        // caller.
        runCatching { executor.execute { writeLogSafely(dir, line) } }
    }

    private fun writeLogSafely(dir: File, line: String) {
        runCatching { appendLog(dir, line) }
    }

    private fun appendLog(dir: File, line: String) {
        var current = File(dir, "cast.log")
        // Size is checked before appending, so cast.log can pass 384 KiB by one line. The two
        // files together hold about twice that.
        if (current.length() > MAX_BYTES) {
            val rotated = File(dir, "cast.1.log")
            rotated.delete()
            current.renameTo(rotated)
            current = File(dir, "cast.log")
        }
        current.appendText(line)
    }

    /** Monta intent de compartilhamento com o histórico + cabeçalho de aparelho/versão. */
    fun buildShareIntent(context: Context): Intent? {
        val dir = diagnosticsDir ?: return null
        if (!hasLogs()) return null
        val shareDir = File(context.cacheDir, "diagnostics").apply { mkdirs() }
        val export = File(shareDir, "miritro-transmissao.txt")
        val appVersion = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: "?"
        export.writeText(buildString {
            append(NativeApi.text("MiriTro ")).append(appVersion)
            append(" · ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
            append(" · Android ").append(Build.VERSION.RELEASE)
            append(" (API ").append(Build.VERSION.SDK_INT).append(")\n\n")
        })
        // Older file first, so the export reads in chronological order.
        for (name in listOf("cast.1.log", "cast.log")) { // mais antigo primeiro
            val part = File(dir, name)
            if (part.isFile) export.appendText(part.readText())
        }
        // The authority is packageName + ".fileprovider". The read-grant flag lets the receiving
        // app open this content URI.
        val uri = FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", export
        )
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, NativeApi.text("Diagnóstico da transmissão — MiriTro"))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
