/*
 * A labelled group of avatars, whose kidsFriendly flag drives the catalog's ordering and fallback.
 */
package app.ui.profiles

data class ProfileAvatarPack(val id: String, val label: String, val kidsFriendly: Boolean, val avatars: List<ProfileAvatarItem>)
