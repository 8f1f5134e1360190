/*
 * Holds reflective Type values that Gson uses to deserialize cached payloads. Collections use
 * parameterized List<T> types, and single objects use their plain classes.
 */
package app.auth

import com.miritro.app.data.repository.GenreDetailCache
import com.miritro.app.data.repository.GenreSpotlightsPayload
import com.miritro.app.data.repository.MovieDetailCache
import com.miritro.app.data.repository.SeriesDetailCache
import com.miritro.app.models.CommunityPost
import com.miritro.app.models.FavoriteItem
import com.miritro.app.models.Genre
import com.miritro.app.models.HomeFeedData
import com.miritro.app.models.Movie
import com.miritro.app.models.SearchResult
import com.miritro.app.models.Series
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal object CacheTypes {
    val genreListType: Type = listType(Genre::class.java)
    val movieListType: Type = listType(Movie::class.java)
    val seriesListType: Type = listType(Series::class.java)
    /**
     * Non-generic payloads need no TypeToken, because a Class object is already a Type.
     */
    val homeFeedType: Type = HomeFeedData::class.java
    val spotlightsType: Type = GenreSpotlightsPayload::class.java
    val communityPostListType: Type = listType(CommunityPost::class.java)
    val genreDetailCacheType: Type = GenreDetailCache::class.java
    val movieDetailCacheType: Type = MovieDetailCache::class.java
    val seriesDetailCacheType: Type = SeriesDetailCache::class.java
    val favoriteListType: Type = listType(FavoriteItem::class.java)
    val searchResultListType: Type = listType(SearchResult::class.java)

    /**
     * getParameterized builds a type such as List<Movie>, which keeps the element type that a raw
     * List::class.java would lose to erasure.
     */
    private fun listType(type: Type): Type =
        TypeToken.getParameterized(List::class.java, type).type
}
