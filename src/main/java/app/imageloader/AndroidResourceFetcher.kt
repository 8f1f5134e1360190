/*
 * Loads android.resource URIs, whose authority names a package and whose first path segment is a
 * numeric resource id, for the image loader. Factory accepts only that scheme. fetch resolves the
 * package's Resources, looks up the resource's file path and branches on its MIME type. XML
 * resources are loaded as Drawables and converted to bitmaps when needed. Other files are streamed
 * raw under a cache key of package, id and density.
 */
package app.imageloader

import android.content.ContentResolver
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.webkit.MimeTypeMap
import ab.Options
import fb.BitmapConverter
import fb.loadDrawable
import fb.loadResourceDrawable
import fb.mimeTypeFromName
import fb.needsBitmap
import okio.buffer
import okio.source
import pa.Parameters
import ra.CachePolicy
import ra.ResourceKey
import ra.asImageSource

class AndroidResourceFetcher(
	private val uri: Uri,
	private val options: Options
) : Fetcher {

	private fun throwInvalidUri(data: Uri): Nothing {
		error("Invalid android.resource URI: $data")
	}

	override suspend fun fetch(): FetchResultBase {
		val options = this.options
		// A missing or blank authority, or a first path segment that is not an integer, fails with
		// IllegalStateException from error(). Resource names are not resolved, only numeric ids.
		val authority = uri.authority?.takeIf { it.isNotBlank() } ?: throwInvalidUri(uri)
		val id = uri.pathSegments
			.firstOrNull()
			?.toIntOrNull()
			?: throwInvalidUri(uri)
		// The app's own package uses its Resources directly. Another package is looked up through
		// PackageManager, which throws if that package is not installed.
		val resources = if (authority == options.context.packageName) {
			options.context.resources
		} else {
			val pm = options.context.packageManager
			pm.getResourcesForApplication(authority)
		}
		// resolveRefs is true, so an alias is followed to the final entry and tv.string holds its
		// path.
		val path = TypedValue().let { tv ->
			resources.getValue(id, tv, true)
			tv.string
		}
		// Only the part from the last '/' is used to look up the MIME type.
		val entryName = path.subSequence(path.lastIndexOf('/'), path.length).toString()
		// For res/drawable/logo.png the last '/' is at index 12, so the name passed is
		// "/logo.png".
		val mimeType = mimeTypeFromName(
			map = MimeTypeMap.getSingleton(),
			name = entryName,
		)
		if (mimeType == "text/xml") {
			var drawable: Drawable = if (authority == options.context.packageName) {
				loadDrawable(options.context, id)
			} else {
				loadResourceDrawable(options.context, resources, id)
			}
			val needsBitmap = drawable.needsBitmap()
			if (needsBitmap) {
				val bitmap = BitmapConverter.toBitmap(
					drawable = drawable,
					width = options.width,
					height = options.height,
					scale = options.scale,
					config = options.config,
				)
				drawable = BitmapDrawable(options.context.resources, bitmap)
			}
			return DrawableResult(drawable, needsBitmap, CachePolicy.DISK)
		} else {
			val tv = TypedValue()
			// openRawResource fills tv, so its density is read afterwards and goes into
			// ResourceKey, keeping densities of the same id apart.
			val source = resources.openRawResource(id, tv).source().buffer()
			val density = tv.density
			val imageSource = source.asImageSource(options.context, ResourceKey(authority, id, density))
			return FetchResult(
				source = imageSource,
				mimeType = mimeType,
				dataSource = CachePolicy.DISK
			)
		}
	}

	companion object

	class Factory : Fetcher.FetcherFactory<Uri> {
		private fun isAndroidResourceUri(uri: Uri): Boolean {
			return uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
		}

		override fun create(
			data: Uri,
			options: Options,
			parameters: Parameters
		): Fetcher? {
			return createFetcher(data, options, parameters)
		}

		fun createFetcher(
			data: Uri,
			options: Options,
			parameters: Parameters
		): Fetcher? {
			// Any other scheme returns null, declining the URI.
			if (!isAndroidResourceUri(data)) {
				return null
			}
			return AndroidResourceFetcher(data, options)
		}
	}
}
