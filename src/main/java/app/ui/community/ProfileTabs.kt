/*
 * Groups a public profile's activity into four tab lists and reports each tab's count; fromProfile
 * builds the lists, treating missing sections as empty and tagging each item with its activity
 * kind.
 */
package app.ui.community

import com.miritro.app.models.PublicProfileFavorite
import com.miritro.app.models.PublicUserProfile

class ProfileTabs(
    val posts: List<ProfileActivityItem>,
    val liked: List<ProfileActivityItem>,
    val comments: List<ProfileActivityItem>,
    val favorites: List<PublicProfileFavorite>,
) {
    /**
     * The when has no else branch, so adding a ProfileTab value stops compiling until it gets a
     * count here.
     */
    fun countFor(tab: ProfileTab): Int {
        return when (tab) {
            ProfileTab.Posts -> posts.size
            ProfileTab.Liked -> liked.size
            ProfileTab.Comments -> comments.size
            ProfileTab.Favorites -> favorites.size
        }
    }

    companion object {
        fun fromProfile(profile: PublicUserProfile): ProfileTabs {
            return ProfileTabs(
                posts = profile.recentPosts.orEmpty().map { ProfileActivityItem(it, ActivityKind.Post) },
                liked = profile.likedPosts.orEmpty().map { ProfileActivityItem(it, ActivityKind.Liked) },
                // Replies and title comments merged, newest first
                comments = buildList {
                    // Dates compare as strings, so entries with no createdAt sort last, and the
                    // stable sort keeps replies ahead of comments with equal dates.
                    addAll(profile.recentReplies.orEmpty().map { ProfileActivityItem(it, ActivityKind.PostReply) })
                    addAll(profile.recentComments.orEmpty().map { ProfileActivityItem(it, ActivityKind.TitleComment) })
                }.sortedByDescending { it.item.createdAt.orEmpty() },
                favorites = profile.favorites.orEmpty(),
            )
        }
    }
}
