/*
 * Declares the HTTP contract for the app's backend as Retrofit suspend functions, one per
 * endpoint, covering auth, catalog, feeds, profiles, social, watch progress, comments, chat,
 * community, polls, shots, notifications, favorites and payments. Retrofit builds the
 * implementation from the annotations, so each method's verb, path, query, path, part and header
 * annotations fully define its request. Every method returns the whole Response: a non-2xx status
 * comes back as a value with a null body(), while a network failure throws from the suspended
 * call. Typed results decode through wrappers such as FeedResponse, but the methods typed as
 * JsonObject leave parsing to the caller. Every path starts with a slash, so it resolves against
 * the host root of the base URL and drops any path segment the base URL carries.
 */
package com.miritro.app.network

import com.miritro.app.data.remote.dto.MetricsSyncRequest
import com.miritro.app.data.remote.dto.MetricsSyncResponse
import com.miritro.app.data.remote.dto.ServerTimeResponse
import com.miritro.app.models.AffiliateValidationResponse
import com.miritro.app.models.AiContentInsightData
import com.miritro.app.models.AuthResponse
import com.miritro.app.models.BatchRequest
import com.miritro.app.models.CastResponse
import com.miritro.app.models.ChatConversationData
import com.miritro.app.models.ChatConversationsData
import com.miritro.app.models.ChatMessageData
import com.miritro.app.models.ChatMessagesData
import com.miritro.app.models.CommentData
import com.miritro.app.models.CommentLikeResult
import com.miritro.app.models.CommentRequest
import com.miritro.app.models.CommentsResponse
import com.miritro.app.models.CommunityPost
import com.miritro.app.models.CreatePollRequest
import com.miritro.app.models.CreateViewerProfileRequest
import com.miritro.app.models.DiscoverData
import com.miritro.app.models.EnterViewerProfileRequest
import com.miritro.app.models.FavoriteItem
import com.miritro.app.models.FavoriteRequest
import com.miritro.app.models.FeedResponse
import com.miritro.app.models.FollowRequestsData
import com.miritro.app.models.FollowStatusData
import com.miritro.app.models.Freshness
import com.miritro.app.models.Genre
import com.miritro.app.models.GenreShowcase
import com.miritro.app.models.GoogleAuthRequest
import com.miritro.app.models.HomeFeedData
import com.miritro.app.models.LoginRequest
import com.miritro.app.models.MentionUser
import com.miritro.app.models.MentionsData
import com.miritro.app.models.Movie
import com.miritro.app.models.PollResponse
import com.miritro.app.models.PollsData
import com.miritro.app.models.PremiumPlanDetail
import com.miritro.app.models.PremiumStatus
import com.miritro.app.models.PublicUserProfile
import com.miritro.app.models.RegisterRequest
import com.miritro.app.models.ReportRequest
import com.miritro.app.models.SearchResult
import com.miritro.app.models.Season
import com.miritro.app.models.Series
import com.miritro.app.models.ShotCategory
import com.miritro.app.models.ShotLikeResult
import com.miritro.app.models.ShotSaveResult
import com.miritro.app.models.TorsaToCatalogData
import com.miritro.app.models.TorsaToEpisodesData
import com.miritro.app.models.ShotsFeedData
import com.miritro.app.models.ShotsStatus
import com.miritro.app.models.SkipSegments
import com.miritro.app.models.SocialNetworkData
import com.miritro.app.models.ViewRequest
import com.miritro.app.models.ViewerProfileDto
import com.miritro.app.models.ViewerProfileSessionData
import com.miritro.app.models.ViewerProfilesData
import com.miritro.app.models.WatchDeltaData
import com.miritro.app.models.WatchProgressDto
import com.miritro.app.models.WatchedMarkDto
import com.miritro.app.ui.screens.devices.SessionsResponse
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Default arguments here are filled in by the Kotlin caller before the Retrofit proxy runs, so
 * Retrofit always receives concrete values. A query parameter whose value is null is left out of
 * the URL, which is why several optional filters default to null.
 */
interface ApiService {

    // Auth
    @POST("/auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<AuthResponse>

    /**
     * Returns AuthResponse, as do register, googleLogin and checkVerificationCode, so a change to
     * that model changes how all four responses are decoded.
     */
    @POST("/auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    /** Login social com conta Google. */
    @POST("/auth/google")
    suspend fun googleLogin(@Body body: GoogleAuthRequest): Response<AuthResponse>

    /** Estado do Premium do usuário. */
    @GET("/users/me/premium-status")
    suspend fun getPremiumStatus(): Response<PremiumStatus>

    // Home Feed
    @GET("/feed/home")
    suspend fun getHomeFeed(): Response<FeedResponse<HomeFeedData>>

    // Trending
    @GET("/feed/trending")
    suspend fun getTrending(
        @Query("period") period: String = "week",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<FeedResponse<List<Movie>>>

    // Lançamentos
    @GET("/feed/releases")
    suspend fun getReleases(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<FeedResponse<List<Movie>>>

    // Episódios Recentes
    @GET("/feed/new-episodes")
    suspend fun getNewEpisodes(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("scope") scope: String = "all"
    ): Response<FeedResponse<List<Series>>>

    // Top Content
    @GET("/feed/top")
    suspend fun getTopContent(
        @Query("type") type: String = "all",
        @Query("limit") limit: Int = 10,
        @Query("period") period: String? = null
    ): Response<FeedResponse<List<Movie>>>

    // Movies
    @GET("/catalog/movies")
    suspend fun getMovies(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("genreId") genreId: String? = null,
        @Query("year") year: Int? = null,
        @Query("sort") sort: String? = null
    ): Response<FeedResponse<List<Movie>>>

    /**
     * The id is a String placed as one path segment, and Retrofit URL-encodes it before building
     * /catalog/movies/{id}.
     */
    @GET("/catalog/movies/{id}")
    suspend fun getMovieDetails(@Path("id") id: String): Response<FeedResponse<Movie>>

    /**
     * Uses the same FeedResponse<Movie> type as getMovieDetails but calls a /playback prefix
     * instead of /catalog, so both results decode into the same model class.
     */
    @GET("/playback/movies/{id}")
    suspend fun getMoviePlayback(@Path("id") id: String): Response<FeedResponse<Movie>>

    // Series
    @GET("/catalog/series")
    suspend fun getSeries(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("genreId") genreId: String? = null,
        @Query("year") year: Int? = null,
        @Query("ctype") ctype: String? = null,
        @Query("sort") sort: String? = null
    ): Response<FeedResponse<List<Series>>>

    /**
     * Series counterpart of getMovieDetails, with the id also sent as an encoded String path
     * segment.
     */
    @GET("/catalog/series/{id}")
    suspend fun getSeriesDetails(@Path("id") id: String): Response<FeedResponse<Series>>

    @POST("/catalog/series/freshness")
    suspend fun getSeriesFreshness(
        @Body body: Map<String, @JvmSuppressWildcards List<String>>
    ): Response<FeedResponse<Map<String, Freshness>>>

    /**
     * With the defaults and season = 2, the request is
     * /playback/series/{id}/seasons?expand=episodes&season=2. Leaving season null drops that
     * parameter, while expand is always sent.
     */
    @GET("/playback/series/{id}/seasons")
    suspend fun getSeriesSeasons(
        @Path("id") id: String,
        @Query("expand") expand: String = "episodes",
        @Query("season") season: Int? = null
    ): Response<FeedResponse<List<Season>>>

    // Search
    @GET("/search")
    suspend fun search(
        @Query("q") q: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<FeedResponse<List<SearchResult>>>

    // Genres
    @GET("/catalog/genres")
    suspend fun getGenres(): Response<FeedResponse<List<Genre>>>

    // Genre Showcase (seções por gênero)
    @GET("/catalog/genres/showcase")
    suspend fun getGenresShowcase(
        @Query("type") type: String? = null
    ): Response<FeedResponse<GenreShowcase>>

    // Profile Update
    @PUT("/users/me")
    suspend fun updateProfile(@Body body: Map<String, String>): Response<FeedResponse<Any>>

    // Avatar — upload multipart / remoção
    @Multipart
    @POST("/users/me/avatar")
    suspend fun uploadAvatar(
        @Part file: MultipartBody.Part
    ): Response<JsonObject>

    /**
     * Returns a raw JsonObject, like uploadAvatar, rather than a FeedResponse, so callers read its
     * fields by name.
     */
    @DELETE("/users/me/avatar")
    suspend fun deleteAvatar(): Response<JsonObject>

    // Password Reset
    @POST("/auth/password/forgot")
    suspend fun forgotPassword(@Body body: Map<String, String>): Response<FeedResponse<Any>>

    /**
     * The body is an untyped string map, so its key names are set only by the caller and aren't
     * checked at compile time.
     */
    @POST("/auth/password/reset")
    suspend fun resetPassword(@Body body: Map<String, String>): Response<FeedResponse<Any>>

    /**
     * Uses PUT and returns a raw JsonObject, unlike the forgot and reset calls above, which POST
     * and decode into FeedResponse<Any>.
     */
    @PUT("/auth/password")
    suspend fun changePassword(@Body body: Map<String, String>): Response<JsonObject>

    // Verificação de e-mail
    @POST("/auth/email/send-code")
    suspend fun sendVerificationCode(@Body body: Map<String, String>): Response<JsonObject>

    /**
     * Decodes into AuthResponse rather than a plain acknowledgement, so a successful code check
     * yields the same shape as a login.
     */
    @POST("/auth/email/check-code")
    suspend fun checkVerificationCode(@Body body: Map<String, String>): Response<AuthResponse>

    /**
     * Shares the /users/me path with getMe and updateProfile, and only the DELETE verb sets it
     * apart from them.
     */
    @DELETE("/users/me")
    suspend fun deleteAccount(): Response<FeedResponse<Any>>

    // Profiles
    @GET("/users/me/profiles")
    suspend fun listViewerProfiles(): Response<FeedResponse<ViewerProfilesData>>

    /**
     * Sends the typed request as JSON and returns the created profile inside FeedResponse.
     */
    @POST("/users/me/profiles")
    suspend fun createViewerProfile(
        @Body body: CreateViewerProfileRequest
    ): Response<FeedResponse<ViewerProfileDto>>

    /**
     * Takes a JsonObject body instead of a typed request, so the caller decides which fields
     * appear. The profile id is a Long here, while most other ids in this interface are Strings.
     */
    @PUT("/users/me/profiles/{id}")
    suspend fun updateViewerProfile(
        @Path("id") id: Long,
        @Body body: com.google.gson.JsonObject
    ): Response<FeedResponse<ViewerProfileDto>>

    /**
     * DELETE with only the Long profile id in the path and no body.
     */
    @DELETE("/users/me/profiles/{id}")
    suspend fun deleteViewerProfile(@Path("id") id: Long): Response<FeedResponse<Any>>

    /**
     * POSTs to a sessions sub-path of the profile, which yields session data rather than the
     * profile itself.
     */
    @POST("/users/me/profiles/{id}/sessions")
    suspend fun enterViewerProfile(
        @Path("id") id: Long,
        @Body body: EnterViewerProfileRequest
    ): Response<FeedResponse<ViewerProfileSessionData>>

    // Users
    @GET("/users/me")
    suspend fun getMe(): Response<com.google.gson.JsonObject>

    // Cast
    @GET("/catalog/{type}/{id}/cast")
    suspend fun getContentCast(
        @Path("type") type: String,
        @Path("id") id: String
    ): Response<CastResponse>

    // Seguimento
    @GET("/users/me/social-network")
    suspend fun getSocialNetwork(
        @Query("limit") limit: Int = 24
    ): Response<FeedResponse<SocialNetworkData>>

    // Discover (IA)
    @GET("/ai/discover")
    suspend fun discover(
        @Query("q") q: String
    ): Response<FeedResponse<DiscoverData>>

    // Perfil público e seguidores
    @GET("/users/{userId}/profile")
    suspend fun getUserProfile(
        @Path("userId") userId: String
    ): Response<FeedResponse<PublicUserProfile>>

    /**
     * POST and the DELETE in removeFollow share this path, and both return FollowStatusData, so
     * callers can read the updated state from either one.
     */
    @POST("/users/{userId}/follow")
    suspend fun requestFollow(
        @Path("userId") userId: String
    ): Response<FeedResponse<FollowStatusData>>

    /**
     * Same path as requestFollow. Only the DELETE verb separates removing a follow from asking for
     * one.
     */
    @DELETE("/users/{userId}/follow")
    suspend fun removeFollow(
        @Path("userId") userId: String
    ): Response<FeedResponse<FollowStatusData>>

    /**
     * Takes no parameters, so the list it returns is decided by the authenticated session alone.
     */
    @GET("/users/me/follow-requests")
    suspend fun getFollowRequests(): Response<FeedResponse<FollowRequestsData>>

    /**
     * The user id goes in the path and the answer goes in an untyped string map, whose keys come
     * only from the caller.
     */
    @PUT("/users/me/follow-requests/{userId}")
    suspend fun respondToFollowRequest(
        @Path("userId") userId: String,
        @Body body: Map<String, String>
    ): Response<FeedResponse<FollowStatusData>>

    /**
     * Returns MentionUser items, the same type used for mentions, and q is required because it has
     * no default.
     */
    @GET("/users/search")
    suspend fun searchUsers(
        @Query("q") q: String
    ): Response<FeedResponse<List<MentionUser>>>

    // Device Sessions
    @GET("/auth/sessions")
    suspend fun getSessions(): Response<FeedResponse<SessionsResponse>>

    /**
     * POST with neither body nor parameters, so each call is identical and the caller decides how
     * often to send it.
     */
    @POST("/auth/sessions/heartbeat")
    suspend fun heartbeatSession(): Response<FeedResponse<Any>>

    /**
     * The device id is a String path segment, and Retrofit URL-encodes it.
     */
    @DELETE("/auth/sessions/{deviceId}")
    suspend fun removeDevice(@Path("deviceId") deviceId: String): Response<FeedResponse<Any>>

    // Watch Progress
    @GET("/users/me/watch-progress")
    suspend fun getWatchProgress(
        @Query("since") since: Long
    ): Response<FeedResponse<WatchDeltaData<WatchProgressDto>>>

    /**
     * Both path parts are filled from the arguments. For example, type "series" with tmdbId 1399
     * builds /users/me/watch-progress/series/1399.
     */
    @DELETE("/users/me/watch-progress/{type}/{tmdbId}")
    suspend fun hideWatchProgress(
        @Path("type") type: String,
        @Path("tmdbId") tmdbId: Long
    ): Response<FeedResponse<Any>>

    /**
     * Pushes WatchProgressDto items in a BatchRequest, the same DTO type that getWatchProgress
     * returns inside WatchDeltaData, so pulled and pushed records share one model.
     */
    @POST("/users/me/watch-progress/batches")
    suspend fun pushWatchProgress(
        @Body body: BatchRequest<WatchProgressDto>
    ): Response<FeedResponse<Any>>

    // Watched Marks
    @GET("/users/me/watched-marks")
    suspend fun getWatchedMarks(
        @Query("since") since: Long
    ): Response<FeedResponse<WatchDeltaData<WatchedMarkDto>>>

    /**
     * Mirrors pushWatchProgress for WatchedMarkDto, and pairs with getWatchedMarks, which also
     * requires a caller-supplied since value.
     */
    @POST("/users/me/watched-marks/batches")
    suspend fun pushWatchedMarks(
        @Body body: BatchRequest<WatchedMarkDto>
    ): Response<FeedResponse<Any>>

    // Comments
    @GET("/comments")
    suspend fun getComments(
        @Query("content_type") contentType: String,
        @Query("tmdb_id") tmdbId: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 10
    ): Response<CommentsResponse>

    /**
     * Replies are paged separately from top-level comments, with a default limit of 20 rather than
     * the 10 used by getComments, and both decode into CommentsResponse.
     */
    @GET("/comments/{commentId}/replies")
    suspend fun getCommentReplies(
        @Path("commentId") commentId: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<CommentsResponse>

    /**
     * Unlike getComments, which returns CommentsResponse directly, this wraps the single created
     * comment in FeedResponse.
     */
    @POST("/comments")
    suspend fun addComment(@Body body: CommentRequest): Response<FeedResponse<CommentData>>

    /**
     * The new content goes in an untyped string map, and the response carries the comment as
     * CommentData.
     */
    @PUT("/comments/{commentId}")
    suspend fun editComment(
        @Path("commentId") commentId: String,
        @Body body: Map<String, String>
    ): Response<FeedResponse<CommentData>>

    /**
     * Like the other deletes here, it returns FeedResponse<Any>, so there is no typed payload to
     * read back.
     */
    @DELETE("/comments/{commentId}")
    suspend fun deleteComment(@Path("commentId") commentId: String): Response<FeedResponse<Any>>

    // Mensagens
    @GET("/chat/conversations")
    suspend fun getChatConversations(
        @Query("limit") limit: Int = 30
    ): Response<FeedResponse<ChatConversationsData>>

    /**
     * The other participant is passed in an untyped string map, and the reply is a single
     * conversation.
     */
    @POST("/chat/conversations/direct")
    suspend fun createDirectChat(
        @Body body: Map<String, String>
    ): Response<FeedResponse<ChatConversationData>>

    /**
     * A first call leaves beforeId null, so before_id is omitted. Passing a message id adds
     * before_id=<id> to fetch the page that comes before it.
     */
    @GET("/chat/conversations/{conversationId}/messages")
    suspend fun getChatMessages(
        @Path("conversationId") conversationId: String,
        @Query("limit") limit: Int = 40,
        @Query("before_id") beforeId: String? = null
    ): Response<FeedResponse<ChatMessagesData>>

    @Multipart
    @POST("/chat/conversations/{conversationId}/messages")
    suspend fun sendChatMessage(
        @Path("conversationId") conversationId: String,
        @Part("body") body: okhttp3.RequestBody
    ): Response<FeedResponse<ChatMessageData>>

    /**
     * POST with only the conversation id in the path and no body.
     */
    @POST("/chat/conversations/{conversationId}/read")
    suspend fun markChatRead(
        @Path("conversationId") conversationId: String
    ): Response<FeedResponse<Any>>

    /**
     * The emoji is a path segment, so Retrofit percent-encodes its UTF-8 bytes. The DELETE in
     * removeChatReaction must receive the same emoji string to address the same reaction.
     */
    @POST("/chat/messages/{messageId}/reactions/{emoji}")
    suspend fun addChatReaction(
        @Path("messageId") messageId: String,
        @Path("emoji") emoji: String
    ): Response<FeedResponse<Any>>

    /**
     * Same path as addChatReaction, and only the DELETE verb sets it apart.
     */
    @DELETE("/chat/messages/{messageId}/reactions/{emoji}")
    suspend fun removeChatReaction(
        @Path("messageId") messageId: String,
        @Path("emoji") emoji: String
    ): Response<FeedResponse<Any>>

    // Community Posts — resposta como JsonObject cru
    @GET("/community/posts")
    suspend fun getCommunityPosts(
        @Query("filter") filter: String = "recent",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("content_type") contentType: String? = null,
        @Query("content_id") contentId: String? = null
    ): Response<com.google.gson.JsonObject>

    // Upload multipart de mídia da comunidade
    @Multipart
    @POST("/community/media")
    suspend fun uploadCommunityMedia(
        @Part file: okhttp3.MultipartBody.Part
    ): Response<com.google.gson.JsonObject>

    /**
     * Returns a typed CommunityPost, while the list from getCommunityPosts is a raw JsonObject, so
     * the two are decoded in different places.
     */
    @GET("/community/posts/{postId}")
    suspend fun getPostDetail(
        @Path("postId") postId: String
    ): Response<FeedResponse<CommunityPost>>

    /**
     * Returns a raw JsonObject, with sort defaulting to "recent" and paging defaulting to page 1,
     * limit 20.
     */
    @GET("/community/posts/{postId}/replies")
    suspend fun getPostReplies(
        @Path("postId") postId: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("sort") sort: String = "recent"
    ): Response<com.google.gson.JsonObject>

    @POST("/community/posts")
    suspend fun createPost(
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<FeedResponse<CommunityPost>>

    /**
     * Same body convention as createPost, with the parent post id in the path.
     */
    @POST("/community/posts/{postId}/replies")
    suspend fun replyToPost(
        @Path("postId") postId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<FeedResponse<CommunityPost>>

    /**
     * POST and the DELETE in unlikeReply share this path, so the verb alone decides whether the
     * like is added or removed.
     */
    @POST("/community/replies/{replyId}/like")
    suspend fun likeReply(@Path("replyId") replyId: String): Response<FeedResponse<Any>>

    /**
     * Counterpart of likeReply on the same path.
     */
    @DELETE("/community/replies/{replyId}/like")
    suspend fun unlikeReply(@Path("replyId") replyId: String): Response<FeedResponse<Any>>

    /**
     * Edits a reply with the same Map<String, Any> body convention as createPost and decodes the
     * result as CommunityPost.
     */
    @PUT("/community/replies/{replyId}")
    suspend fun updateReply(
        @Path("replyId") replyId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<FeedResponse<CommunityPost>>

    /**
     * Uses the /community/replies path, separate from deletePost, so the id must be a reply id.
     */
    @DELETE("/community/replies/{replyId}")
    suspend fun deleteReply(@Path("replyId") replyId: String): Response<FeedResponse<Any>>

    /**
     * The reason goes in an untyped string map, and the post id is a path segment.
     */
    @POST("/community/posts/{postId}/reports")
    suspend fun reportPost(
        @Path("postId") postId: String,
        @Body body: Map<String, String>
    ): Response<FeedResponse<Any>>

    /**
     * POST with no body. Each call is a separate request, and nothing here limits how many times
     * it is sent.
     */
    @POST("/community/posts/{postId}/views")
    suspend fun viewPost(@Path("postId") postId: String): Response<FeedResponse<Any>>

    /**
     * Returns a typed List<CommunityPost>, whereas getCommunityPosts returns a raw JsonObject.
     */
    @GET("/community/bookmarks")
    suspend fun getBookmarks(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<FeedResponse<List<CommunityPost>>>

    /**
     * POST and the DELETE in removePostBookmark share this path.
     */
    @POST("/community/posts/{postId}/bookmark")
    suspend fun bookmarkPost(@Path("postId") postId: String): Response<FeedResponse<Any>>

    /**
     * Counterpart of bookmarkPost.
     */
    @DELETE("/community/posts/{postId}/bookmark")
    suspend fun removePostBookmark(@Path("postId") postId: String): Response<FeedResponse<Any>>

    /**
     * POST and the DELETE in unlikePost share this path, and neither returns a typed count.
     */
    @POST("/community/posts/{postId}/like")
    suspend fun likePost(@Path("postId") postId: String): Response<FeedResponse<Any>>

    /**
     * Counterpart of likePost.
     */
    @DELETE("/community/posts/{postId}/like")
    suspend fun unlikePost(@Path("postId") postId: String): Response<FeedResponse<Any>>

    /**
     * Same body convention as createPost, sent with PUT to the post's own path.
     */
    @PUT("/community/posts/{postId}")
    suspend fun updatePost(
        @Path("postId") postId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any>
    ): Response<FeedResponse<CommunityPost>>

    /**
     * DELETE on the same path that updatePost PUTs to.
     */
    @DELETE("/community/posts/{postId}")
    suspend fun deletePost(@Path("postId") postId: String): Response<FeedResponse<Any>>

    // Polls
    @GET("/polls")
    suspend fun getPolls(
        @Query("limit") limit: Int = 20
    ): Response<FeedResponse<PollsData>>

    /**
     * Poll ids are Strings here, and Retrofit encodes them into the path.
     */
    @GET("/polls/{id}")
    suspend fun getPollById(@Path("id") id: String): Response<FeedResponse<PollResponse>>

    /**
     * The choice goes in an untyped string map, and the updated poll comes back as PollResponse.
     */
    @POST("/polls/{id}/vote")
    suspend fun votePoll(
        @Path("id") id: String,
        @Body body: Map<String, String>
    ): Response<FeedResponse<PollResponse>>

    /**
     * Takes a typed request body, unlike votePoll's map, and returns the created poll.
     */
    @POST("/polls")
    suspend fun createPoll(
        @Body body: CreatePollRequest
    ): Response<FeedResponse<PollResponse>>

    // Comment Likes
    @POST("/comments/{commentId}/like")
    suspend fun likeComment(
        @Path("commentId") commentId: String
    ): Response<FeedResponse<CommentLikeResult>>

    /**
     * Same path as likeComment, and both return CommentLikeResult.
     */
    @DELETE("/comments/{commentId}/like")
    suspend fun unlikeComment(
        @Path("commentId") commentId: String
    ): Response<FeedResponse<CommentLikeResult>>

    // Shots
    @GET("/shots/status")
    suspend fun getShotsStatus(): Response<FeedResponse<ShotsStatus>>

    /**
     * Takes no parameters, and the result is a typed list.
     */
    @GET("/shots/categories")
    suspend fun getShotCategories(): Response<FeedResponse<List<ShotCategory>>>

    /**
     * This returns a raw JsonObject, while the saved list at getSavedTorsaTo is typed as
     * TorsaToCatalogData. A null cursor is omitted, which is what the first request sends. Any
     * raw JsonObject response fails conversion if the top-level JSON is an array or a primitive.
     */
    @GET("/shots/series")
    suspend fun getTorsaToCatalog(
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 24,
        @Query("category") category: String? = null
    ): Response<com.google.gson.JsonObject>

    /**
     * Shot series ids are Longs, unlike the String ids used across the catalog and community
     * calls.
     */
    @GET("/shots/series/{id}/episodes")
    suspend fun getTorsaToEpisodes(
        @Path("id") id: Long
    ): Response<FeedResponse<TorsaToEpisodesData>>

    /**
     * The cursor is a nullable String, so the first page omits it. The result is typed as
     * TorsaToCatalogData even though the catalog browse call returns a raw JsonObject.
     */
    @GET("/shots/bookmarks")
    suspend fun getSavedTorsaTo(
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 20
    ): Response<FeedResponse<TorsaToCatalogData>>

    /**
     * POST and the DELETE in removeSavedTorsaTo share this path and result type.
     */
    @POST("/shots/series/{id}/bookmark")
    suspend fun saveTorsaTo(
        @Path("id") id: Long
    ): Response<FeedResponse<ShotSaveResult>>

    /**
     * This is the same path as saveTorsaTo. Both return ShotSaveResult.
     */
    @DELETE("/shots/series/{id}/bookmark")
    suspend fun removeSavedTorsaTo(
        @Path("id") id: Long
    ): Response<FeedResponse<ShotSaveResult>>

    /**
     * All four filters are optional. The cursor is a Long here, not a String as in the series
     * listings, and any that are left null are dropped from the query.
     */
    @GET("/shots")
    suspend fun getShotsFeed(
        @Query("cursor") cursor: Long? = null,
        @Query("limit") limit: Int = 10,
        @Query("category") category: String? = null,
        @Query("seed") seed: Long? = null
    ): Response<FeedResponse<ShotsFeedData>>

    /** Registra a visualização de um episódio de shot. */
    @POST("/shots/{id}/views")
    suspend fun registerShotView(@Path("id") id: Long): Response<FeedResponse<Any>>

    /**
     * POST and the DELETE in unlikeShot share this path, and both return ShotLikeResult.
     */
    @POST("/shots/{id}/like")
    suspend fun likeShot(@Path("id") id: Long): Response<FeedResponse<ShotLikeResult>>

    /**
     * Counterpart of likeShot, taking the same Long id.
     */
    @DELETE("/shots/{id}/like")
    suspend fun unlikeShot(@Path("id") id: Long): Response<FeedResponse<ShotLikeResult>>

    /** Horário do servidor. */
    @GET("/time")
    suspend fun getServerTime(): Response<ServerTimeResponse>

    /** Sincronização de métricas. */
    @POST("/metrics/sync")
    suspend fun syncMetrics(@Body request: MetricsSyncRequest): Response<MetricsSyncResponse>

    // Comunidade: estatísticas, missões e ranking
    @GET("/gamification/me")
    suspend fun getCommunityStats(): Response<com.google.gson.JsonObject>

    /**
     * Takes no parameters and returns a raw JsonObject that the caller parses.
     */
    @GET("/gamification/missions")
    suspend fun getGamificationMissions(): Response<com.google.gson.JsonObject>

    /**
     * The period defaults to "week", the same default getTrending uses, and the result is a raw
     * JsonObject.
     */
    @GET("/gamification/leaderboard")
    suspend fun getCommunityRanking(
        @Query("period") period: String = "week",
        @Query("limit") limit: Int = 20
    ): Response<com.google.gson.JsonObject>

    /**
     * Returns a raw JsonObject with no parameters.
     */
    @GET("/community/stats/trending-content")
    suspend fun getCommunityTrending(): Response<com.google.gson.JsonObject>

    // Notificações
    @GET("/notifications")
    suspend fun getNotifications(
        @Query("limit") limit: Int = 30,
        @Query("scope") scope: String? = null
    ): Response<FeedResponse<MentionsData>>

    @PUT("/notifications/read")
    suspend fun markNotificationsRead(
        @Body body: Map<String, String> = emptyMap()
    ): Response<com.google.gson.JsonObject>

    /**
     * DELETE on the collection path with no parameters, which is different from
     * deleteNotification's per-item path.
     */
    @DELETE("/notifications")
    suspend fun clearNotifications(): Response<com.google.gson.JsonObject>

    /**
     * Each item is addressed by two parts. For example, source "mentions" with id 42 builds
     * /notifications/mentions/42.
     */
    @DELETE("/notifications/{source}/{id}")
    suspend fun deleteNotification(
        @Path("source") source: String,
        @Path("id") id: Long
    ): Response<com.google.gson.JsonObject>

    // Recompensas de criador
    @GET("/creators/me")
    suspend fun getCreatorMe(): Response<com.google.gson.JsonObject>

    /**
     * The claim details go in an untyped string map, and the reply is a raw JsonObject.
     */
    @POST("/creators/claims")
    suspend fun claimCreatorPrize(
        @Body body: Map<String, String>
    ): Response<com.google.gson.JsonObject>

    /**
     * The title query is optional and is omitted when null, while both path parts are always
     * required.
     */
    @GET("/ai/content/{contentType}/{contentId}/insight")
    suspend fun aiContentInsight(
        @Path("contentType") contentType: String,
        @Path("contentId") contentId: String,
        @Query("title") title: String? = null
    ): Response<FeedResponse<AiContentInsightData>>

    // Configuração de anúncios
    @GET("/ads/config")
    suspend fun getAdConfig(): Response<com.google.gson.JsonObject>

    // Controle remoto de versão
    @GET("/app/version")
    suspend fun getAppVersion(
        @Query("platform") platform: String = "android",
        @Query("version_code") versionCode: Int,
        @Query("seed") seed: String? = null
    ): Response<com.google.gson.JsonObject>

    // Segmentos para auto-pular
    @GET("/playback/skip-segments")
    suspend fun getSkipSegments(
        @Query("imdb_id") imdbId: String,
        @Query("season") season: Int,
        @Query("episode") episode: Int
    ): Response<FeedResponse<SkipSegments>>

    // Avisos do app
    @GET("/app/notices")
    suspend fun getAppNotices(
        @Query("platform") platform: String = "android",
        @Query("version_code") versionCode: Int
    ): Response<com.google.gson.JsonObject>

    // Confirmação de leitura de aviso
    @POST("/app/notices/{id}/ack")
    suspend fun ackNotice(
        @Path("id") id: Int,
        @Body body: Map<String, String>
    ): Response<com.google.gson.JsonObject>

    /** Feature flags do servidor. */
    @GET("/app/feature-flags")
    suspend fun getFeatureFlags(): Response<com.google.gson.JsonObject>

    // Ações do detalhe/player
    // Reportar conteúdo
    @POST("/catalog/reports")
    suspend fun submitReport(
        @Body body: ReportRequest
    ): Response<FeedResponse<Any>>

    /**
     * Adds by typed body, while removal in removeFavorite addresses the item by type and id in the
     * path.
     */
    @POST("/favorites")
    suspend fun addFavorite(@Body body: FavoriteRequest): Response<FeedResponse<Any>>

    /**
     * Both values are String path segments and are URL-encoded separately.
     */
    @DELETE("/favorites/{contentType}/{contentId}")
    suspend fun removeFavorite(
        @Path("contentType") contentType: String,
        @Path("contentId") contentId: String
    ): Response<FeedResponse<Any>>

    /**
     * The default limit is 100, higher than the other paged calls here, and the items come back as
     * a typed List<FavoriteItem>.
     */
    @GET("/favorites")
    suspend fun getFavorites(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100
    ): Response<FeedResponse<List<FavoriteItem>>>

    // Devolve o JSON cru
    @GET("/favorites/{type}/{id}")
    suspend fun checkFavorite(
        @Path("type") type: String,
        @Path("id") id: String
    ): Response<com.google.gson.JsonObject>

    /**
     * Sends a typed ViewRequest and reads no payload, and nothing here prevents repeated calls.
     */
    @POST("/catalog/views")
    suspend fun registerView(@Body body: ViewRequest): Response<FeedResponse<Any>>

    /**
     * Takes no parameters, and the reply decodes into a typed list of plan details.
     */
    @GET("/plans")
    suspend fun getPremiumPlans(): Response<FeedResponse<List<PremiumPlanDetail>>>

    /**
     * When idempotencyKey is null, Retrofit leaves the Idempotency-Key header out. Passing the
     * same string on a retry repeats the same header value.
     */
    @POST("/payments/pix")
    suspend fun createPixPayment(
        @Body body: Map<String, String>,
        @Header("Idempotency-Key") idempotencyKey: String? = null
    ): Response<com.google.gson.JsonObject>

    /**
     * The payment is identified by a String path segment, and its status comes back as a raw
     * JsonObject.
     */
    @GET("/payments/pix/{messageId}/status")
    suspend fun getPixPaymentStatus(
        @Path("messageId") messageId: String
    ): Response<com.google.gson.JsonObject>

    /**
     * The code is placed in the path and URL-encoded, and the reply decodes into
     * AffiliateValidationResponse rather than a FeedResponse wrapper.
     */
    @GET("/affiliates/validate/{code}")
    suspend fun validateAffiliateCode(@Path("code") code: String): Response<AffiliateValidationResponse>
}
