/*
 * Runs a compiled statement that returns nothing, closing it afterward, and turns an error code
 * plus optional message into a thrown SQLException.
 */
package app.sqlite

import android.database.SQLException
import androidx.sqlite.db.SupportSQLiteDatabase

fun SupportSQLiteDatabase.execSql(sql: String) = compileStatement(sql).use { it.execute() }

fun throwSqlError(errorCode: Int, message: String?): Nothing {
    throw SQLException(buildString {
        append("Error code: $errorCode")
        if (message != null)
            append(", message: $message")
    })
}
