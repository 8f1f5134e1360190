/*
 * Click handler that hands its fixed value to the selection callback.
 */
package app.genres

internal class StringClickAction constructor(private val onSelect: Function1<String, Unit>, private val value: String) : () -> Unit {
	fun onClick() {
		onSelect(value)
	}

	override fun invoke() {
		onClick()
	}
}
