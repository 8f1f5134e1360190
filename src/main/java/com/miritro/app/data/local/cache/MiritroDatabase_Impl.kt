/*
 * Wires the Room database at runtime: it builds each DAO implementation lazily, supplies the open
 * delegate that creates, drops and validates the three tables, and registers those tables for
 * change tracking. When the file is opened, a fresh database gets createAllTables, while an older
 * version runs its migrations between onPreMigrate and onPostMigrate. After that, onValidateSchema
 * compares each live table with the expected columns and stops at the first mismatch. The table
 * names in createAllTables, onValidateSchema and createInvalidationTracker must stay in step with
 * each other and with the entity classes.
 */
package com.miritro.app.data.local.cache

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class MiritroDatabase_Impl : MiritroDatabase() {
  /**
   * lazy uses synchronized initialization by default, so each DAO is built once on first request,
   * and every later call from any thread gets the same instance bound to this database.
   */
  private val _apiCacheDao: Lazy<ApiCacheDao> = lazy {
    ApiCacheDao_Impl(this)
  }

  private val _continueWatchingDao: Lazy<ContinueWatchingDao> = lazy {
    ContinueWatchingDao_Impl(this)
  }

  private val _episodeWatchDao: Lazy<EpisodeWatchDao> = lazy {
    EpisodeWatchDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version must equal the @Database version of 4, and the first hash string is the same
    // value written to room_master_table in createAllTables. Room compares the stored hash with
    // this one on open to notice a schema that changed without a version bump.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "f79778fa898feb71f7642d4fc71a2817", "c5ee6ea9899fed842fbf7637c95f6ec2") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Mirrors ApiCacheEntity; making cache_key the primary key is what lets the DAO's INSERT
        // OR REPLACE overwrite an existing entry instead of adding a second row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `api_cache` (`cache_key` TEXT NOT NULL, `payload_json` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`cache_key`))")
        // Fresh installs get year in the middle of the column list, while MIGRATION_3_4 appends it
        // at the end of upgraded tables. Validation keys columns by name, so both layouts pass.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `continue_watching` (`playback_key` TEXT NOT NULL, `video_url` TEXT NOT NULL, `content_id` TEXT, `content_type` TEXT, `title` TEXT NOT NULL, `subtitle` TEXT, `overview` TEXT, `poster_url` TEXT, `backdrop_url` TEXT, `still_url` TEXT, `season_number` INTEGER, `episode_number` INTEGER, `episode_title` TEXT, `audio_type` TEXT, `year` TEXT, `position_ms` INTEGER NOT NULL, `duration_ms` INTEGER NOT NULL, `progress` REAL NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`playback_key`))")
        // Every column here is NOT NULL, so a watch mark cannot be stored without content, season
        // and episode values.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `episode_watch_marks` (`watch_key` TEXT NOT NULL, `content_id` TEXT NOT NULL, `content_type` TEXT NOT NULL, `season_number` INTEGER NOT NULL, `episode_number` INTEGER NOT NULL, `watched_at` INTEGER NOT NULL, PRIMARY KEY(`watch_key`))")
        // IF NOT EXISTS together with INSERT OR REPLACE on a fixed id keep this bookkeeping table
        // to one row holding the current identity hash, even if createAllTables runs twice.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f79778fa898feb71f7642d4fc71a2817')")
      }

      // Leaves room_master_table in place; a later createAllTables overwrites its single row, so
      // the stored hash still ends up current.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `api_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `continue_watching`")
        connection.execSQL("DROP TABLE IF EXISTS `episode_watch_marks`")
      }

      // Nothing runs after first creation beyond createAllTables, so new databases start with
      // empty tables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitRoom(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration such as MIGRATION_3_4. The shadow table map in
        // createInvalidationTracker is empty, so none of these tables is an FTS table.
        dropFtsSyncTriggers(connection)
      }

      // No cleanup follows migrations; the check in onValidateSchema is what confirms the result.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Each block builds the expected TableInfo from column, foreign key and index descriptions
      // and reads the live one with read(). At the first difference it returns a failed result
      // naming the entity and both descriptions, so Room refuses the open rather than letting DAOs
      // run against a different schema.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsApiCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // primaryKeyPosition 1 marks the sole primary-key column; every other column uses 0,
        // meaning it is not part of the key.
        _columnsApiCache.put("cache_key", TableInfo.Column(
            name = "cache_key",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsApiCache.put("payload_json", TableInfo.Column(
            name = "payload_json",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsApiCache.put("updated_at", TableInfo.Column(
            name = "updated_at",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // Empty sets here mean the live table must also have no foreign keys or indices, because
        // TableInfo equality compares them along with the columns.
        val _foreignKeysApiCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesApiCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoApiCache: TableInfo = TableInfo("api_cache", _columnsApiCache, _foreignKeysApiCache,
            _indicesApiCache)
        val _existingApiCache: TableInfo = read(connection, "api_cache")
        // A single differing attribute is enough: for example, updated_at found as TEXT instead of
        // INTEGER returns false with both table dumps in the message.
        if (!_infoApiCache.equals(_existingApiCache)) {
          return ValidationResult(false, """
              |api_cache(com.miritro.app.data.local.cache.ApiCacheEntity).
              | Expected:
              |${_infoApiCache}
              | Found:
              |${_existingApiCache}
              """.trimMargin())
        }
        // This check runs only after api_cache has passed, so the error reports just the first
        // mismatching table.
        val _columnsContinueWatching: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsContinueWatching.put("playback_key", TableInfo.Column(
            name = "playback_key",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("video_url", TableInfo.Column(
            name = "video_url",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("content_id", TableInfo.Column(
            name = "content_id",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("content_type", TableInfo.Column(
            name = "content_type",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("title", TableInfo.Column(
            name = "title",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("subtitle", TableInfo.Column(
            name = "subtitle",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("overview", TableInfo.Column(
            name = "overview",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("poster_url", TableInfo.Column(
            name = "poster_url",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("backdrop_url", TableInfo.Column(
            name = "backdrop_url",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("still_url", TableInfo.Column(
            name = "still_url",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // Season and episode numbers are nullable here, unlike in episode_watch_marks, so a
        // continue-watching row can exist without them.
        _columnsContinueWatching.put("season_number", TableInfo.Column(
            name = "season_number",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("episode_number", TableInfo.Column(
            name = "episode_number",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("episode_title", TableInfo.Column(
            name = "episode_title",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("audio_type", TableInfo.Column(
            name = "audio_type",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // Nullable with no default, which is exactly what ALTER TABLE ADD COLUMN year TEXT
        // produces. Marking it NOT NULL or giving it a default here would make databases upgraded
        // from version 3 fail this check.
        _columnsContinueWatching.put("year", TableInfo.Column(
            name = "year",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // position_ms, duration_ms, progress and updated_at are NOT NULL, so every write must
        // supply them.
        _columnsContinueWatching.put("position_ms", TableInfo.Column(
            name = "position_ms",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("duration_ms", TableInfo.Column(
            name = "duration_ms",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("progress", TableInfo.Column(
            name = "progress",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsContinueWatching.put("updated_at", TableInfo.Column(
            name = "updated_at",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysContinueWatching: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContinueWatching: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoContinueWatching: TableInfo = TableInfo("continue_watching",
            _columnsContinueWatching, _foreignKeysContinueWatching, _indicesContinueWatching)
        val _existingContinueWatching: TableInfo = read(connection, "continue_watching")
        if (!_infoContinueWatching.equals(_existingContinueWatching)) {
          return ValidationResult(false, """
              |continue_watching(com.miritro.app.data.local.cache.ContinueWatchingEntity).
              | Expected:
              |${_infoContinueWatching}
              | Found:
              |${_existingContinueWatching}
              """.trimMargin())
        }
        // Checked last; reaching this point means the first two tables already matched.
        val _columnsEpisodeWatch: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEpisodeWatch.put("watch_key", TableInfo.Column(
            name = "watch_key",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsEpisodeWatch.put("content_id", TableInfo.Column(
            name = "content_id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsEpisodeWatch.put("content_type", TableInfo.Column(
            name = "content_type",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsEpisodeWatch.put("season_number", TableInfo.Column(
            name = "season_number",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsEpisodeWatch.put("episode_number", TableInfo.Column(
            name = "episode_number",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsEpisodeWatch.put("watched_at", TableInfo.Column(
            name = "watched_at",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysEpisodeWatch: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEpisodeWatch: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEpisodeWatch: TableInfo = TableInfo("episode_watch_marks", _columnsEpisodeWatch,
            _foreignKeysEpisodeWatch, _indicesEpisodeWatch)
        val _existingEpisodeWatch: TableInfo = read(connection, "episode_watch_marks")
        if (!_infoEpisodeWatch.equals(_existingEpisodeWatch)) {
          return ValidationResult(false, """
              |episode_watch_marks(com.miritro.app.data.local.cache.EpisodeWatchEntity).
              | Expected:
              |${_infoEpisodeWatch}
              | Found:
              |${_existingEpisodeWatch}
              """.trimMargin())
        }
        // Returned only when all three tables matched their expected descriptions.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty because no table is backed by FTS or read through a view, so each write
    // invalidates only the table it touched.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only these three names can be observed. The createFlow in ApiCacheDao_Impl.observeItem
    // watches api_cache and re-queries when writes through this database mark it changed.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "api_cache",
        "continue_watching", "episode_watch_marks")
  }

  /**
   * Collects the converter classes each DAO needs, for Room to check against the converters it was
   * given. ApiCacheDao_Impl reports an empty list because its columns are plain String and Long.
   */
  protected override fun getRequiredTypeConverters(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ApiCacheDao::class, ApiCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContinueWatchingDao::class, ContinueWatchingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EpisodeWatchDao::class, EpisodeWatchDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs exist; the schema upgrade here is the manual MIGRATION_3_4 registered
   * in MiritroDatabase.getDatabase.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so Room generates no migration steps of its own.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter returns the lazily created DAO, so repeated calls share one instance.
   */
  public override fun apiCacheDao(): ApiCacheDao = _apiCacheDao.value

  public override fun continueWatchingDao(): ContinueWatchingDao = _continueWatchingDao.value

  public override fun episodeWatchDao(): EpisodeWatchDao = _episodeWatchDao.value
}
