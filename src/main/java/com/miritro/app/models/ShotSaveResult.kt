/*
 * Wraps one saved flag, read from the JSON key saved.
 */
package com.miritro.app.models

data class ShotSaveResult(val saved: Boolean = false)
