/*
 * Rewrites android.resource URIs naming a resource by type and name into URIs carrying its numeric
 * id, looked up in the owning package's Resources; map delegates to mapResource, which returns
 * null for other URIs.
 */
package app.mapper

import ab.Options
import android.content.ContentResolver
import android.net.Uri

/** Converts `android.resource://${packageName}/${uriPath}` [Uri]s to have numerical ids. */
class AndroidResourceUriMapper : Mapper<Uri, Uri> {

    override fun map(data: Uri, options: Options): Uri? = this.mapResource(data, options)

    fun mapResource(uri: Uri, options: Options): Uri? {
        if (!isAndroidResourceUri(uri)) return null

        val packageName = uri.authority.orEmpty()
        val resources = options.context.packageManager.getResourcesForApplication(packageName)
        val type = uri.pathSegments[0]
        val name = uri.pathSegments[1]
        // Segment 0 is the type and segment 1 the name, so /drawable/icon looks up type drawable,
        // name icon; 0 means no match.
        val id = resources.getIdentifier(name, type, packageName)

        if (id == 0) {
            throw IllegalStateException("Invalid android.resource URI: $uri")
        }
        return Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$id")
    }

    private fun isAndroidResourceUri(data: Uri): Boolean {
        // Requiring exactly two segments lets mapResource index 0 and 1 safely.
        return data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
            && !data.authority.isNullOrBlank()
            && data.pathSegments.size == 2
    }
}
