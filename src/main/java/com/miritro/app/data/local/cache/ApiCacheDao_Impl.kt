/*
 * Room implementation of the api_cache DAO, storing a JSON payload string per cache_key together
 * with an updated_at number. Each write runs through performSuspending on a writable connection
 * inside a transaction, and the one-shot lookup uses a read-only connection. observeItem wraps
 * that same lookup in createFlow, so it re-runs whenever api_cache changes. Saving is an upsert by
 * key, and rows can be removed by exact key, by age threshold or by key prefix.
 */
package com.miritro.app.data.local.cache

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ApiCacheDao_Impl(
  __db: RoomDatabase,
) : ApiCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfApiCacheEntity: EntityInsertAdapter<ApiCacheEntity>
  init {
    this.__db = __db
    // INSERT OR REPLACE against the cache_key primary key means saving an existing key overwrites
    // its payload and timestamp instead of failing.
    this.__insertAdapterOfApiCacheEntity = object : EntityInsertAdapter<ApiCacheEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `api_cache` (`cache_key`,`payload_json`,`updated_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ApiCacheEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.payloadJson)
        statement.bindLong(3, entity.updatedAt)
      }
    }
  }

  /**
   * Deletes the row whose cache_key equals key exactly; an absent key changes nothing and raises
   * no error.
   */
  public override suspend fun fetchPlaylist(key: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM api_cache WHERE cache_key = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      _stmt.step()
    }
  }

  /**
   * Runs read-only without a transaction and returns null when no row has this key.
   */
  public override suspend fun deleteSession(key: String): ApiCacheEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM api_cache WHERE cache_key = ? LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      // Indexes are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
      val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: ApiCacheEntity?
      if (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfCacheKey)
        val _tmpPayloadJson: String
        _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        _result = ApiCacheEntity(_tmpKey,_tmpPayloadJson,_tmpUpdatedAt)
      } else {
        _result = null
      }
      _result
    }
  }

  public override suspend fun saveProfile(entity: ApiCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfApiCacheEntity.insert(_connection, entity)
  }

  /**
   * Deletes rows whose updated_at is strictly below updatedBefore; a row stamped exactly at the
   * threshold is kept.
   */
  public override suspend fun loadItemById(updatedBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM api_cache WHERE updated_at < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, updatedBefore)
      _stmt.step()
    }
  }

  public override fun observeItem(key: String): Flow<ApiCacheEntity?> {
    val _sql: String = "SELECT * FROM api_cache WHERE cache_key = ? LIMIT 1"
    // Registering api_cache makes the flow re-run this query after each change to that table and
    // emit the row or null.
    return createFlow(__db, false, arrayOf("api_cache")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: ApiCacheEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ApiCacheEntity(_tmpKey,_tmpPayloadJson,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      }
    }
  }

  public override suspend fun removeEntry(
    prefix: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM api_cache WHERE cache_key LIKE ? || '%'"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, prefix)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every column maps straight to String or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
