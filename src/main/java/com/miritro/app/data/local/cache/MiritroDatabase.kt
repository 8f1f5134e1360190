/*
 * Declares the Room database over three entity tables at schema version 4, with one DAO accessor
 * per table and a single shared instance per process. getDatabase uses double-checked locking on a
 * volatile field, so callers racing on first use still build only one database. It builds from the
 * application context, so the singleton holds no shorter-lived context. Opening a version 3 file
 * runs MIGRATION_3_4.
 */
package com.miritro.app.data.local.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [ApiCacheEntity::class, ContinueWatchingEntity::class, EpisodeWatchEntity::class],
    version = 4,
    exportSchema = false,
)
abstract class MiritroDatabase : RoomDatabase() {
    abstract fun apiCacheDao(): ApiCacheDao
    abstract fun continueWatchingDao(): ContinueWatchingDao
    abstract fun episodeWatchDao(): EpisodeWatchDao

    companion object {
        @Volatile
        private var instance: MiritroDatabase? = null

        fun getDatabase(context: Context): MiritroDatabase {
            return instance ?: synchronized(this) {
                val current = instance
                if (current != null) return@synchronized current
                val appContext = context.applicationContext
                Room.databaseBuilder(
                    appContext,
                    MiritroDatabase::class.java,
                    "miritro_cache.db",
                ).addMigrations(MIGRATION_3_4)
                 .enableMultiInstanceInvalidation()
                 .build().also { instance = it }
            }
        }

        // Adds the release year column to continue_watching.
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows get null for year, which matches the nullable TEXT column the
                // schema check expects.
                db.execSQL("ALTER TABLE continue_watching ADD COLUMN year TEXT")
            }
        }
    }
}
