/*
 * Pairs an avatar key with its resource id, the unit that the catalog lookups match on.
 */
package app.ui.profiles

data class ProfileAvatarItem(val key: String, val res: Int)
