/*
 * Reads and writes rows of the continue_watching table through a RoomDatabase and returns them as
 * ContinueWatchingEntity values behind the AuthRepository interface. Each one-shot method runs
 * inside performSuspending. The deletes and the insert ask for a writable connection in a
 * transaction, while the single-row and full-table reads ask for a read-only connection without
 * one. The two observe methods wrap their query in createFlow instead, which reruns it and emits a
 * fresh list whenever continue_watching is reported as changed, so writes made here reach
 * observers with no extra calls. Every read maps the same nineteen columns by name into the entity
 * constructor, and inserts go through the shared ContinueWatchingInsertAdapter.
 */
package com.miritro.app.data.local.cache

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import kotlinx.coroutines.flow.Flow
import app.repository.AuthRepository
import app.repository.ContinueWatchingEntity

/**
 * The class holds no mutable state beyond the database handle and one insert adapter, so each
 * result depends only on what the table contains when that call runs.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ContinueWatchingDao_Impl(
  private val __db: RoomDatabase,
) : AuthRepository {
  /**
   * Built once and reused for every insert. It supplies the INSERT OR REPLACE statement and binds
   * all nineteen columns, so a column added to the table must be added there and in every read
   * path below.
   */
  private val insertionAdapter: EntityInsertAdapter<ContinueWatchingEntity> =
      ContinueWatchingInsertAdapter()

  /**
   * Removes the one row whose playback_key equals the argument. If no row matches, nothing changes
   * and no error is raised. The false, true flags ask for a writable connection wrapped in a
   * transaction.
   */
  override suspend fun login(playbackKey: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt = _connection.prepare("DELETE FROM continue_watching WHERE playback_key = ?")
    // The finally block closes the prepared statement even when binding or stepping throws, so a
    // failed delete does not leave it open on the connection.
    try {
      // SQLite parameters are numbered from 1, so the single ? in the statement takes index 1.
      var _argIndex = 1
      _stmt.bindText(_argIndex, playbackKey)
      // For a DELETE, step runs the statement once. Its boolean result is ignored, so the method
      // reports neither how many rows were removed nor whether any were.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Clears every row of continue_watching, after which both observe flows emit an empty list. On
   * an already empty table it has no effect.
   */
  override suspend fun logout() {
    performSuspending(__db, false, true) { _connection ->
      val _stmt = _connection.prepare("DELETE FROM continue_watching")
      try {
        // No parameters are bound because the statement has no WHERE clause.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all rows as a list, in whatever order SQLite yields them, since the query has no ORDER
   * BY. An empty table gives an empty list. The true, false flags ask for a read-only connection
   * without a transaction.
   */
  override suspend fun refreshToken(): List<ContinueWatchingEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM continue_watching"
    val _stmt = _connection.prepare(_sql)
    try {
      // Column positions are looked up by name once per query rather than once per row. The lookup
      // throws if the result lacks a named column, so a renamed column fails here instead of
      // reading the wrong field.
      val _columnIndexOfPlaybackKey: Int = getColumnIndexOrThrow(_stmt, "playback_key")
      val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "video_url")
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
      val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
      val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "poster_url")
      val _columnIndexOfBackdropUrl: Int = getColumnIndexOrThrow(_stmt, "backdrop_url")
      val _columnIndexOfStillUrl: Int = getColumnIndexOrThrow(_stmt, "still_url")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "episode_title")
      val _columnIndexOfAudioType: Int = getColumnIndexOrThrow(_stmt, "audio_type")
      val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: MutableList<ContinueWatchingEntity> = mutableListOf()
      // Each true from step moves to the next row and false ends the loop after the last one, so
      // the body runs once per row.
      while (_stmt.step()) {
        val _item: ContinueWatchingEntity
        val _tmpPlaybackKey: String
        // playback_key, video_url and title are read with no NULL check because the entity
        // declares them non-null.
        _tmpPlaybackKey = _stmt.getText(_columnIndexOfPlaybackKey)
        val _tmpVideoUrl: String
        _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
        // Nullable columns are tested with isNull first so that a SQL NULL becomes a Kotlin null
        // instead of being read as text. The same pattern repeats for every optional column.
        val _tmpContentId: String?
        if (_stmt.isNull(_columnIndexOfContentId)) {
          _tmpContentId = null
        } else {
          _tmpContentId = _stmt.getText(_columnIndexOfContentId)
        }
        val _tmpContentType: String?
        if (_stmt.isNull(_columnIndexOfContentType)) {
          _tmpContentType = null
        } else {
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
        }
        val _tmpTitle: String
        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
        val _tmpSubtitle: String?
        if (_stmt.isNull(_columnIndexOfSubtitle)) {
          _tmpSubtitle = null
        } else {
          _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
        }
        val _tmpOverview: String?
        if (_stmt.isNull(_columnIndexOfOverview)) {
          _tmpOverview = null
        } else {
          _tmpOverview = _stmt.getText(_columnIndexOfOverview)
        }
        val _tmpPosterUrl: String?
        if (_stmt.isNull(_columnIndexOfPosterUrl)) {
          _tmpPosterUrl = null
        } else {
          _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
        }
        val _tmpBackdropUrl: String?
        if (_stmt.isNull(_columnIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null
        } else {
          _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl)
        }
        val _tmpStillUrl: String?
        if (_stmt.isNull(_columnIndexOfStillUrl)) {
          _tmpStillUrl = null
        } else {
          _tmpStillUrl = _stmt.getText(_columnIndexOfStillUrl)
        }
        val _tmpSeasonNumber: Int?
        if (_stmt.isNull(_columnIndexOfSeasonNumber)) {
          _tmpSeasonNumber = null
        } else {
          // SQLite stores integers as 64-bit values, so the season number is read as Long and
          // narrowed to the entity's Int. A stored 3 becomes 3, while Kotlin's toInt keeps only
          // the low 32 bits of a value outside the Int range.
          _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
        }
        val _tmpEpisodeNumber: Int?
        if (_stmt.isNull(_columnIndexOfEpisodeNumber)) {
          _tmpEpisodeNumber = null
        } else {
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
        }
        val _tmpEpisodeTitle: String?
        if (_stmt.isNull(_columnIndexOfEpisodeTitle)) {
          _tmpEpisodeTitle = null
        } else {
          _tmpEpisodeTitle = _stmt.getText(_columnIndexOfEpisodeTitle)
        }
        val _tmpAudioType: String?
        if (_stmt.isNull(_columnIndexOfAudioType)) {
          _tmpAudioType = null
        } else {
          _tmpAudioType = _stmt.getText(_columnIndexOfAudioType)
        }
        val _tmpYear: String?
        if (_stmt.isNull(_columnIndexOfYear)) {
          _tmpYear = null
        } else {
          _tmpYear = _stmt.getText(_columnIndexOfYear)
        }
        val _tmpPositionMs: Long
        // Position and duration are stored and read as 64-bit Long with no narrowing, unlike the
        // season and episode numbers.
        _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
        val _tmpDurationMs: Long
        _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
        val _tmpProgress: Float
        _tmpProgress = _stmt.getDouble(_columnIndexOfProgress).toFloat()
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        // Arguments are passed by position, so this call must follow the entity constructor's
        // parameter order exactly. Swapping two fields of the same type, such as title and
        // subtitle, would still compile but store each value in the other field.
        _item = ContinueWatchingEntity(_tmpPlaybackKey,_tmpVideoUrl,_tmpContentId,_tmpContentType,_tmpTitle,_tmpSubtitle,_tmpOverview,_tmpPosterUrl,_tmpBackdropUrl,_tmpStillUrl,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpEpisodeTitle,_tmpAudioType,_tmpYear,_tmpPositionMs,_tmpDurationMs,_tmpProgress,_tmpUpdatedAt)
        _result.add(_item)
      }
      // The list is the lambda's last expression, so it becomes the value performSuspending
      // returns to the caller.
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up one row by playback_key and returns it, or null when no row has that key. LIMIT 1
   * stops the query after the first match, so at most one row is mapped even if several share the
   * key.
   */
  override suspend fun changePassword(playbackKey: String): ContinueWatchingEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM continue_watching WHERE playback_key = ? LIMIT 1"
    val _stmt = _connection.prepare(_sql)
    try {
      // The key must be bound before step runs the query, or the placeholder would have no value.
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, playbackKey)
      val _columnIndexOfPlaybackKey: Int = getColumnIndexOrThrow(_stmt, "playback_key")
      val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "video_url")
      val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
      val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
      val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
      val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "poster_url")
      val _columnIndexOfBackdropUrl: Int = getColumnIndexOrThrow(_stmt, "backdrop_url")
      val _columnIndexOfStillUrl: Int = getColumnIndexOrThrow(_stmt, "still_url")
      val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
      val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
      val _columnIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "episode_title")
      val _columnIndexOfAudioType: Int = getColumnIndexOrThrow(_stmt, "audio_type")
      val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
      val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
      val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
      val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: ContinueWatchingEntity?
      if (_stmt.step()) {
        val _tmpPlaybackKey: String
        _tmpPlaybackKey = _stmt.getText(_columnIndexOfPlaybackKey)
        val _tmpVideoUrl: String
        _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
        val _tmpContentId: String?
        if (_stmt.isNull(_columnIndexOfContentId)) {
          _tmpContentId = null
        } else {
          _tmpContentId = _stmt.getText(_columnIndexOfContentId)
        }
        val _tmpContentType: String?
        if (_stmt.isNull(_columnIndexOfContentType)) {
          _tmpContentType = null
        } else {
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
        }
        val _tmpTitle: String
        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
        val _tmpSubtitle: String?
        if (_stmt.isNull(_columnIndexOfSubtitle)) {
          _tmpSubtitle = null
        } else {
          _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
        }
        val _tmpOverview: String?
        if (_stmt.isNull(_columnIndexOfOverview)) {
          _tmpOverview = null
        } else {
          _tmpOverview = _stmt.getText(_columnIndexOfOverview)
        }
        val _tmpPosterUrl: String?
        if (_stmt.isNull(_columnIndexOfPosterUrl)) {
          _tmpPosterUrl = null
        } else {
          _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
        }
        val _tmpBackdropUrl: String?
        if (_stmt.isNull(_columnIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null
        } else {
          _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl)
        }
        val _tmpStillUrl: String?
        if (_stmt.isNull(_columnIndexOfStillUrl)) {
          _tmpStillUrl = null
        } else {
          _tmpStillUrl = _stmt.getText(_columnIndexOfStillUrl)
        }
        val _tmpSeasonNumber: Int?
        if (_stmt.isNull(_columnIndexOfSeasonNumber)) {
          _tmpSeasonNumber = null
        } else {
          _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
        }
        val _tmpEpisodeNumber: Int?
        if (_stmt.isNull(_columnIndexOfEpisodeNumber)) {
          _tmpEpisodeNumber = null
        } else {
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
        }
        val _tmpEpisodeTitle: String?
        if (_stmt.isNull(_columnIndexOfEpisodeTitle)) {
          _tmpEpisodeTitle = null
        } else {
          _tmpEpisodeTitle = _stmt.getText(_columnIndexOfEpisodeTitle)
        }
        val _tmpAudioType: String?
        if (_stmt.isNull(_columnIndexOfAudioType)) {
          _tmpAudioType = null
        } else {
          _tmpAudioType = _stmt.getText(_columnIndexOfAudioType)
        }
        val _tmpYear: String?
        if (_stmt.isNull(_columnIndexOfYear)) {
          _tmpYear = null
        } else {
          _tmpYear = _stmt.getText(_columnIndexOfYear)
        }
        val _tmpPositionMs: Long
        _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
        val _tmpDurationMs: Long
        _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
        val _tmpProgress: Float
        _tmpProgress = _stmt.getDouble(_columnIndexOfProgress).toFloat()
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        // Uses the same positional order as the list readers, so a change to the entity
        // constructor must be made in all four read paths.
        _result = ContinueWatchingEntity(_tmpPlaybackKey,_tmpVideoUrl,_tmpContentId,_tmpContentType,_tmpTitle,_tmpSubtitle,_tmpOverview,_tmpPosterUrl,_tmpBackdropUrl,_tmpStillUrl,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpEpisodeTitle,_tmpAudioType,_tmpYear,_tmpPositionMs,_tmpDurationMs,_tmpProgress,_tmpUpdatedAt)
      } else {
        // Reached when the first step finds no row, which turns a missing key into a null result
        // rather than an exception.
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes other episode rows of the same content. A row is removed only if its content_id equals
   * contentId, its episode_number is not NULL, and its playback_key differs from playbackKey. For
   * example, take rows A (episode 1), B (episode 2) and C (no episode number), all under content
   * X. Calling this with X and B removes A only. Rows with a NULL content_id never match, because
   * comparing NULL with = is never true in SQL.
   */
  override suspend fun register(contentId: String, playbackKey: String) {
    performSuspending(__db, false, true) { _connection ->
      val _stmt = _connection.prepare("DELETE FROM continue_watching WHERE content_id = ? AND episode_number IS NOT NULL AND playback_key != ?")
      try {
        var _argIndex = 1
        _stmt.bindText(_argIndex, contentId)
        // The second ? holds the key to keep. Binding it at index 2 follows the order in which the
        // placeholders appear in the SQL text.
        _argIndex = 2
        _stmt.bindText(_argIndex, playbackKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes the entity through the insert adapter inside a writable transaction. Because the
   * statement is INSERT OR REPLACE, a row that collides with an existing one on a unique or
   * primary key constraint replaces it instead of failing.
   */
  override suspend fun updateProfile(entity: ContinueWatchingEntity) {
    performSuspending(__db, false, true) { _connection ->
      insertionAdapter.insert(_connection, entity)
    }
  }

  /**
   * Returns a Flow of the most recently updated rows, newest first, capped at limit rows. With
   * five rows and limit 3, each emission holds the three with the largest updated_at. A limit of 0
   * yields an empty list, and in SQLite a negative LIMIT means no cap. Rows with equal updated_at
   * come back in no fixed order.
   */
  override fun observeEpisodes(limit: Int): Flow<List<ContinueWatchingEntity>> {
    val _sql: String = "SELECT * FROM continue_watching ORDER BY updated_at DESC LIMIT ?"
    // createFlow runs the query when the Flow is collected and again each time a write invalidates
    // continue_watching. The false argument means the query does not run inside a transaction. The
    // database is not touched until the Flow is collected.
    return createFlow(__db, false, arrayOf("continue_watching")) { _connection ->
      val _stmt = _connection.prepare(_sql)
      try {
        var _argIndex = 1
        // SQLite integer parameters are 64-bit, so the Int limit is widened to Long before
        // binding.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfPlaybackKey: Int = getColumnIndexOrThrow(_stmt, "playback_key")
        val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "video_url")
        val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "poster_url")
        val _columnIndexOfBackdropUrl: Int = getColumnIndexOrThrow(_stmt, "backdrop_url")
        val _columnIndexOfStillUrl: Int = getColumnIndexOrThrow(_stmt, "still_url")
        val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
        val _columnIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "episode_title")
        val _columnIndexOfAudioType: Int = getColumnIndexOrThrow(_stmt, "audio_type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ContinueWatchingEntity> = mutableListOf()
        // Each emission builds a new list from scratch, so collectors receive a fresh snapshot
        // rather than a changed copy of the previous list.
        while (_stmt.step()) {
          val _item: ContinueWatchingEntity
          val _tmpPlaybackKey: String
          _tmpPlaybackKey = _stmt.getText(_columnIndexOfPlaybackKey)
          val _tmpVideoUrl: String
          _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
          val _tmpContentId: String?
          if (_stmt.isNull(_columnIndexOfContentId)) {
            _tmpContentId = null
          } else {
            _tmpContentId = _stmt.getText(_columnIndexOfContentId)
          }
          val _tmpContentType: String?
          if (_stmt.isNull(_columnIndexOfContentType)) {
            _tmpContentType = null
          } else {
            _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubtitle: String?
          if (_stmt.isNull(_columnIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          }
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          val _tmpBackdropUrl: String?
          if (_stmt.isNull(_columnIndexOfBackdropUrl)) {
            _tmpBackdropUrl = null
          } else {
            _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl)
          }
          val _tmpStillUrl: String?
          if (_stmt.isNull(_columnIndexOfStillUrl)) {
            _tmpStillUrl = null
          } else {
            _tmpStillUrl = _stmt.getText(_columnIndexOfStillUrl)
          }
          val _tmpSeasonNumber: Int?
          if (_stmt.isNull(_columnIndexOfSeasonNumber)) {
            _tmpSeasonNumber = null
          } else {
            _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
          }
          // A NULL episode number marks a row that the content-scoped delete in register never
          // removes.
          val _tmpEpisodeNumber: Int?
          if (_stmt.isNull(_columnIndexOfEpisodeNumber)) {
            _tmpEpisodeNumber = null
          } else {
            _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(_columnIndexOfEpisodeTitle)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(_columnIndexOfEpisodeTitle)
          }
          val _tmpAudioType: String?
          if (_stmt.isNull(_columnIndexOfAudioType)) {
            _tmpAudioType = null
          } else {
            _tmpAudioType = _stmt.getText(_columnIndexOfAudioType)
          }
          val _tmpYear: String?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear)
          }
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpProgress: Float
          _tmpProgress = _stmt.getDouble(_columnIndexOfProgress).toFloat()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ContinueWatchingEntity(_tmpPlaybackKey,_tmpVideoUrl,_tmpContentId,_tmpContentType,_tmpTitle,_tmpSubtitle,_tmpOverview,_tmpPosterUrl,_tmpBackdropUrl,_tmpStillUrl,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpEpisodeTitle,_tmpAudioType,_tmpYear,_tmpPositionMs,_tmpDurationMs,_tmpProgress,_tmpUpdatedAt)
          _result.add(_item)
        }
        // This list is the value the Flow emits for this run of the query.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like observeEpisodes but with no cap. Each emission holds every row ordered by
   * updated_at, newest first, and an empty table emits an empty list.
   */
  override fun observeSession(): Flow<List<ContinueWatchingEntity>> {
    val _sql: String = "SELECT * FROM continue_watching ORDER BY updated_at DESC"
    // Only continue_watching is watched, so writes to other tables never rerun this query.
    return createFlow(__db, false, arrayOf("continue_watching")) { _connection ->
      val _stmt = _connection.prepare(_sql)
      try {
        // Indices are resolved again on every rerun, because each run prepares a new statement.
        val _columnIndexOfPlaybackKey: Int = getColumnIndexOrThrow(_stmt, "playback_key")
        val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "video_url")
        val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "content_id")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "poster_url")
        val _columnIndexOfBackdropUrl: Int = getColumnIndexOrThrow(_stmt, "backdrop_url")
        val _columnIndexOfStillUrl: Int = getColumnIndexOrThrow(_stmt, "still_url")
        val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "season_number")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episode_number")
        val _columnIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "episode_title")
        val _columnIndexOfAudioType: Int = getColumnIndexOrThrow(_stmt, "audio_type")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_stmt, "progress")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<ContinueWatchingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContinueWatchingEntity
          val _tmpPlaybackKey: String
          _tmpPlaybackKey = _stmt.getText(_columnIndexOfPlaybackKey)
          val _tmpVideoUrl: String
          _tmpVideoUrl = _stmt.getText(_columnIndexOfVideoUrl)
          val _tmpContentId: String?
          if (_stmt.isNull(_columnIndexOfContentId)) {
            _tmpContentId = null
          } else {
            _tmpContentId = _stmt.getText(_columnIndexOfContentId)
          }
          val _tmpContentType: String?
          if (_stmt.isNull(_columnIndexOfContentType)) {
            _tmpContentType = null
          } else {
            _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubtitle: String?
          if (_stmt.isNull(_columnIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          }
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          val _tmpBackdropUrl: String?
          if (_stmt.isNull(_columnIndexOfBackdropUrl)) {
            _tmpBackdropUrl = null
          } else {
            _tmpBackdropUrl = _stmt.getText(_columnIndexOfBackdropUrl)
          }
          val _tmpStillUrl: String?
          if (_stmt.isNull(_columnIndexOfStillUrl)) {
            _tmpStillUrl = null
          } else {
            _tmpStillUrl = _stmt.getText(_columnIndexOfStillUrl)
          }
          val _tmpSeasonNumber: Int?
          if (_stmt.isNull(_columnIndexOfSeasonNumber)) {
            _tmpSeasonNumber = null
          } else {
            _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
          }
          val _tmpEpisodeNumber: Int?
          if (_stmt.isNull(_columnIndexOfEpisodeNumber)) {
            _tmpEpisodeNumber = null
          } else {
            _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          }
          val _tmpEpisodeTitle: String?
          if (_stmt.isNull(_columnIndexOfEpisodeTitle)) {
            _tmpEpisodeTitle = null
          } else {
            _tmpEpisodeTitle = _stmt.getText(_columnIndexOfEpisodeTitle)
          }
          val _tmpAudioType: String?
          if (_stmt.isNull(_columnIndexOfAudioType)) {
            _tmpAudioType = null
          } else {
            _tmpAudioType = _stmt.getText(_columnIndexOfAudioType)
          }
          val _tmpYear: String?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear)
          }
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpProgress: Float
          _tmpProgress = _stmt.getDouble(_columnIndexOfProgress).toFloat()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = ContinueWatchingEntity(_tmpPlaybackKey,_tmpVideoUrl,_tmpContentId,_tmpContentType,_tmpTitle,_tmpSubtitle,_tmpOverview,_tmpPosterUrl,_tmpBackdropUrl,_tmpStillUrl,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpEpisodeTitle,_tmpAudioType,_tmpYear,_tmpPositionMs,_tmpDurationMs,_tmpProgress,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Each rerun closes its own statement here, so no statement stays open between emissions.
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converter classes the mapping needs. The list is empty because every column
   * maps directly to a String, Int, Long or Float with no conversion.
   */
  public companion object {
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
