/*
 * Carries a fetched image source with its MIME type and data source, and compares by value: equals
 * and hashCode use the same three fields, so equal results hash alike.
 */
package app.imageloader

import ra.CachePolicy
import ra.ImageSource

class FetchResult(
	val source: ImageSource,
	val mimeType: String?,
	val dataSource: CachePolicy,
) : FetchResultBase() {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is FetchResult) return false
		return source == other.source && mimeType == other.mimeType && dataSource == other.dataSource
	}

	override fun hashCode(): Int {
		var result = source.hashCode()
		result = 31 * result + (mimeType?.hashCode() ?: 0)
		result = 31 * result + dataSource.hashCode()
		return result
	}
}
