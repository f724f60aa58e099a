/*
 * Checks the dropped-event store through CallbackHandler: kind 19 reads drops grouped by source
 * and reason, and running an UploadTask clears the drops and records the upload time taken from
 * the clock.
 */
package app.pigeon

import android.database.sqlite.SQLiteException
import metrics.MetricsSnapshot
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.EventDatabase
import scheduling.UploadTask

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    /**
     * The clock lambda reads this on every call, so changing it changes the next timestamp.
     */
    private var now = 5L
    private val store = EventDatabase(RuntimeEnvironment.getApplication()) { now }
    private val db = store.getDatabase()

    private fun drop(source: String, reason: Int, count: Long) =
        db.execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?)", arrayOf<Any>(source, reason, count))

    /**
     * Each call queries the table again, so the result shows every insert or reset made so far.
     */
    private fun dropped() = (CallbackHandler(store, 19).execute() as MetricsSnapshot).map

    private fun lastUpload() = db.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", null)
        .use { it.moveToFirst(); it.getLong(0) }

    @Test fun metricsGroupDropsBySourceAndReason() {
        drop("a", 1, 3)
        drop("a", 2, 4)
        drop("b", 1, 5)
        assertEquals(mapOf("a" to mapOf(1 to 3L, 2 to 4L), "b" to mapOf(1 to 5L)), dropped())
    }

    @Test fun resetClearsDropsAndStampsTheUpload() {
        drop("a", 1, 3)
        now = 9
        // The reset should return null, leave the drops table empty and store the clock's value 9
        // as the upload time.
        assertNull(CallbackHandler(UploadTask(store), 0).execute())
        assertEquals(mapOf<Any?, Any?>(), dropped())
        assertEquals(9L, lastUpload())
    }

    @Test fun failedResetKeepsTheDrops() {
        drop("a", 1, 3)
        // Dropping the state table makes the reset fail; the drops must survive, so clearing them
        // and stamping the time are expected to succeed or fail together.
        db.execSQL("DROP TABLE global_log_event_state")
        assertThrows(SQLiteException::class.java) { CallbackHandler(UploadTask(store), 0).execute() }
        assertEquals(mapOf("a" to mapOf(1 to 3L)), dropped())
    }
}
