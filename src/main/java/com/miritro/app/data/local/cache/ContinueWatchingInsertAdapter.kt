/*
 * Turns one ContinueWatchingEntity into an insert-or-replace of a single continue_watching row,
 * binding each property to its numbered placeholder for the DAO's insert path.
 */
package com.miritro.app.data.local.cache

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.repository.ContinueWatchingEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
internal class ContinueWatchingInsertAdapter : EntityInsertAdapter<ContinueWatchingEntity>() {
  /**
   * The nineteen columns are listed in the same order as the placeholders, and bind fills them by
   * position 1 to 19, so adding or reordering a column means changing both places together. OR
   * REPLACE makes a conflicting row give way instead of raising a constraint error.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `continue_watching` (`playback_key`,`video_url`,`content_id`,`content_type`,`title`,`subtitle`,`overview`,`poster_url`,`backdrop_url`,`still_url`,`season_number`,`episode_number`,`episode_title`,`audio_type`,`year`,`position_ms`,`duration_ms`,`progress`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Called by the base adapter for each insert. A missing nullable property is bound with bindNull
   * so the column stores SQL NULL, which the DAO's readers turn back into Kotlin null.
   */
  protected override fun bind(statement: SQLiteStatement, entity: ContinueWatchingEntity) {
    statement.bindText(1, entity.playbackKey)
    statement.bindText(2, entity.videoUrl)
    val _tmpContentId: String? = entity.contentId
    if (_tmpContentId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpContentId)
    }
    val _tmpContentType: String? = entity.contentType
    if (_tmpContentType == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpContentType)
    }
    statement.bindText(5, entity.title)
    val _tmpSubtitle: String? = entity.subtitle
    if (_tmpSubtitle == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpSubtitle)
    }
    val _tmpOverview: String? = entity.overview
    if (_tmpOverview == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpOverview)
    }
    val _tmpPosterUrl: String? = entity.posterUrl
    if (_tmpPosterUrl == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpPosterUrl)
    }
    val _tmpBackdropUrl: String? = entity.backdropUrl
    if (_tmpBackdropUrl == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpBackdropUrl)
    }
    val _tmpStillUrl: String? = entity.stillUrl
    if (_tmpStillUrl == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpStillUrl)
    }
    val _tmpSeasonNumber: Int? = entity.seasonNumber
    if (_tmpSeasonNumber == null) {
      statement.bindNull(11)
    } else {
      // Int values are widened to Long for binding, so season 2 binds as 2L, and the readers
      // narrow it back with toInt.
      statement.bindLong(11, _tmpSeasonNumber.toLong())
    }
    val _tmpEpisodeNumber: Int? = entity.episodeNumber
    if (_tmpEpisodeNumber == null) {
      statement.bindNull(12)
    } else {
      statement.bindLong(12, _tmpEpisodeNumber.toLong())
    }
    val _tmpEpisodeTitle: String? = entity.episodeTitle
    if (_tmpEpisodeTitle == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpEpisodeTitle)
    }
    val _tmpAudioType: String? = entity.audioType
    if (_tmpAudioType == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpAudioType)
    }
    val _tmpYear: String? = entity.year
    if (_tmpYear == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpYear)
    }
    statement.bindLong(16, entity.positionMs)
    statement.bindLong(17, entity.durationMs)
    // Float progress is widened to Double because SQLite REAL is 64-bit. The widening is exact, so
    // a progress of 0.5f binds as 0.5.
    statement.bindDouble(18, entity.progress.toDouble())
    statement.bindLong(19, entity.updatedAt)
  }
}
