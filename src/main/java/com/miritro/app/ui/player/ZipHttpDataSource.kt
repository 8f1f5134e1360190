/*
 * Wraps another Media3 DataSource so that a URI which ZipStreamEngine.parseVirtualZipUri
 * recognizes plays as a single entry inside a remote archive. open resolves where the entry's data
 * starts, rewrites the request into a byte range of the real URL, and sets the mode,
 * remaining-byte count and URI that read and getUri rely on. Any other URI is passed straight
 * through, and close resets the state for the next open.
 */
package com.miritro.app.ui.player

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import com.miritro.app.data.scraper.ZipStreamEngine
import kotlinx.coroutines.runBlocking
import java.io.IOException

@OptIn(UnstableApi::class)
class ZipHttpDataSource(private val underlyingDataSource: DataSource) : DataSource {

    /**
     * This is the number of bytes still allowed from the entry, where -1 means the size is unknown
     * and reads are not capped.
     */
    private var bytesRemainingInEntry: Long = 0L
    private var isZipMode = false
    private var currentUri: Uri? = null

    /**
     * This lets the player build one wrapper around each source that the underlying factory
     * creates.
     */
    class Factory(private val underlyingFactory: DataSource.Factory) : DataSource.Factory {
        override fun createDataSource(): DataSource {
            return ZipHttpDataSource(underlyingFactory.createDataSource())
        }
    }

    override fun addTransferListener(transferListener: TransferListener) {
        underlyingDataSource.addTransferListener(transferListener)
    }

    override fun open(dataSpec: DataSpec): Long {
        val uriStr = dataSpec.uri.toString()
        val zipTriple = ZipStreamEngine.parseVirtualZipUri(uriStr)

        if (zipTriple == null) {
            isZipMode = false
            currentUri = dataSpec.uri
            return underlyingDataSource.open(dataSpec)
        }

        val (realUrl, offset, size) = zipTriple
        isZipMode = true
        currentUri = dataSpec.uri

        // This blocks the calling thread on the suspend lookup, because open is synchronous and
        // needs the offset before it can build the ranged request.
        val dataOffset = runBlocking {
            ZipStreamEngine.resolveDataOffset(realUrl, offset)
        }

        // Apply range requests from dataSpec (for ExoPlayer seeking within the zip entry)
        // DataSpec position is relative to the ZIP entry
        val streamPosition = dataSpec.position
        // The position is relative to the entry, so size 1000 at position 300 leaves 700, a
        // position past the end leaves 0, and a size of 0 or less gives -1.
        val remainingSize = if (size > 0) (size - streamPosition).coerceAtLeast(0L) else -1L

        if (remainingSize == 0L) {
            bytesRemainingInEntry = 0L
            return 0L
        }

        // The requested length is clamped to what is left: asking for 500 with 700 left gives 500,
        // asking for 900 gives 700, and an unset length takes the remaining size.
        val length = if (dataSpec.length != -1L) {
            if (remainingSize != -1L) minOf(dataSpec.length, remainingSize) else dataSpec.length
        } else {
            remainingSize
        }

        bytesRemainingInEntry = length

        val newSpec = dataSpec.buildUpon()
            .setUri(Uri.parse(realUrl))
            .setPosition(dataOffset + streamPosition)
            .setLength(length)
            .build()

        // The underlying result is ignored, and the reported length comes from the entry bounds.
        underlyingDataSource.open(newSpec)

        return if (length != -1L) length else remainingSize
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (!isZipMode) {
            return underlyingDataSource.read(buffer, offset, length)
        }

        if (bytesRemainingInEntry == 0L) {
            return C.RESULT_END_OF_INPUT
        }

        // Each read is capped so it cannot run past the end of the entry.
        val bytesToRead = if (bytesRemainingInEntry == -1L) length
                          else minOf(length.toLong(), bytesRemainingInEntry).toInt()

        val bytesRead = underlyingDataSource.read(buffer, offset, bytesToRead)
        if (bytesRead == C.RESULT_END_OF_INPUT) {
            return C.RESULT_END_OF_INPUT
        }

        if (bytesRemainingInEntry != -1L) {
            bytesRemainingInEntry -= bytesRead
        }

        return bytesRead
    }

    override fun getUri(): Uri? {
        return currentUri ?: underlyingDataSource.uri
    }

    override fun getResponseHeaders(): Map<String, List<String>> {
        return underlyingDataSource.responseHeaders
    }

    @Throws(IOException::class)
    override fun close() {
        // State is reset in finally, so even a throwing close leaves the wrapper ready for a fresh
        // open.
        try {
            underlyingDataSource.close()
        } finally {
            isZipMode = false
            bytesRemainingInEntry = 0L
            currentUri = null
        }
    }
}
