/*
 * Turns file-scheme or scheme-less absolute-path URIs into File objects, returning null for asset
 * URIs, other schemes, relative paths or URIs that UriUtils cannot convert.
 */
package app.mapper

import ab.Options
import android.content.ContentResolver
import android.net.Uri
import fb.UriUtils
import java.io.File

/** Converts `file:///...` [Uri]s to [File]s. */
class FileUriMapper : Mapper<Uri, File> {

    override fun map(data: Uri, options: Options): File? = this.mapFile(data, options)

    fun mapFile(uri: Uri, options: Options): File? {
        if (!isFileUri(uri)) return null

        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let { File(it) }
        }

        // Reached only for a scheme-less URI, whose whole string is already the absolute path.
        return File(uri.toString())
    }

    private fun isFileUri(data: Uri): Boolean {
        return !UriUtils.isAssetUri(data) &&
            (data.scheme == null || data.scheme == ContentResolver.SCHEME_FILE)
            && data.path.orEmpty().startsWith('/')
            && UriUtils.toFile(data) != null
    }
}
