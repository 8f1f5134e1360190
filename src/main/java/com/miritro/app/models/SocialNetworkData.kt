/*
 * Groups one user with their network counts and their request, follower, following and suggestion
 * lists.
 */
package com.miritro.app.models

data class SocialNetworkData(
    val user: FollowUser?,
    val counts: SocialNetworkCounts?,
    val incoming: List<FollowUser>?,
    val outgoing: List<FollowUser>?,
    val followers: List<FollowUser>?,
    val following: List<FollowUser>?,
    val suggestions: List<FollowUser>?
)
