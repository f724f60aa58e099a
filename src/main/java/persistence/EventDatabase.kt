/*
 * Opens a SQLite database of dropped-event counts plus a single-row table holding the last upload
 * time, seeded from the clock when the tables are first created. withCursor runs a Transform over
 * a query cursor and closes the cursor through use, even when the Transform throws.
 */
package persistence

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import async.Transform

fun interface Clock {
    fun getTime(): Long
}

class EventDatabase(context: Context, @JvmField val clock: Clock) : SQLiteOpenHelper(context, "events.db", null, 1) {
    fun getDatabase(): SQLiteDatabase = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        // The composite key allows one count per source and reason pair.
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))")
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)")
        // Inserts the single row holding the last upload time, using the clock's value at
        // creation.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.getTime()))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /** Applies the callback to the cursor, then closes it. */
        @JvmStatic
        fun withCursor(cursor: Cursor, callback: Transform): Any? = cursor.use { callback.apply(it) }
    }
}
