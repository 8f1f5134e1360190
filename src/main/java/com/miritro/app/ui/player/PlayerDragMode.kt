/*
 * Lists the player's drag states: none, horizontal seeking, or vertical adjustment.
 */
package com.miritro.app.ui.player

enum class PlayerDragMode {
    NONE,
    HORIZONTAL_SEEK,
    VERTICAL_ADJUST
}
