/*
 * Groups an icon, a StatusTone, a title and a message into one immutable value.
 */
package app.ui.components

import p2.d_2

data class ErrorKindCopy(
    val icon: d_2,
    val tone: StatusTone,
    val title: String,
    val message: String,
)
