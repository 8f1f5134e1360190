/*
 * Pairs a sleep-timer duration, counted in minutes, with its label text.
 */
package app.player

data class SleepTimerOption(
  val minutes: Int,
  val label: String)
