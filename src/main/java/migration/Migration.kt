package migration

import app.sqlite.SQLiteConnection

/**
 * Base class of a database migration from [startVersion] to [endVersion].
 *
 * Subclasses provide the logic that updates the database from the start version to the
 * end version by overriding [migrateDatabase].
 */
public abstract class Migration public constructor(
    public val startVersion: Int, public val endVersion: Int
) {

    /**
     * Runs the migration on [connection]. Only wrapped connections are supported unless
     * this function is overridden.
     *
     * @param connection The database connection.
     */
    public open fun migrate(connection: SQLiteConnection) {
        // Any other connection type, such as one from a provided SQLiteDriver, throws here, so
        // migrations for those drivers must override this method.
        if (connection !is WrappedConnection) {
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver requires overriding the" +
                    " migrate(SQLiteConnection) function."
            )
        }
        // migrateDatabase is reached only through this path, receiving the database unwrapped from
        // the connection.
        migrateDatabase(connection.database)
    }

    /**
     * Should run the necessary migrations.
     *
     * This function must update the database schema to conform to the newer version indicated
     * by the [endVersion].
     *
     * @param db The database instance.
     */
    public abstract fun migrateDatabase(db: SupportDatabase)
}
