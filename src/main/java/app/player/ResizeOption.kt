/*
 * Pairs an integer mode with a label; private, so visible only within this file.
 */
package app.player

private data class ResizeOption(
  val mode: Int,
  val label: String)
