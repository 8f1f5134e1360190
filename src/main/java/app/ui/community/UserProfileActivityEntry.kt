/*
 * Pairs one public profile activity item with the ActivityKind assigned to it.
 */
package app.ui.community

import com.miritro.app.models.PublicProfileActivity

data class UserProfileActivityEntry(
    val item: PublicProfileActivity,
    val kind: ActivityKind
)
