/*
 * References and snapshots tie a key to a Firestore instance, and StoreException carries an error
 * code. Callback turns a cursor of dropped-event rows into a map of inner maps, then hands that
 * map to the builder.
 */
package store

import android.database.Cursor
import async.Transform
import builders.Builder
import client.LookupResult
import com.google.firebase.firestore.FirebaseFirestore
import persistence.EventDatabase

class DocumentRef(@JvmField val key: String, @JvmField val firestore: FirebaseFirestore)

class Snapshot(@JvmField val reference: DocumentRef, @JvmField val document: LookupResult?, @JvmField val firestore: FirebaseFirestore)

enum class ErrorCode { ABORTED, UNAUTHENTICATED }

class StoreException(message: String, @JvmField val code: ErrorCode) : Exception(message)

class Callback(
    @JvmField val store: EventDatabase,
    @JvmField val map: HashMap<Any?, Any?>,
    @JvmField val builder: Builder,
    @JvmField val kind: Int
) : Transform {
    /** Kind 10: groups the rows (log_source, reason, events_dropped_count) by source and reason. */
    override fun apply(p0: Any?): Any? {
        val cursor = p0 as Cursor
        // Each row adds to the map: the rows (a,1,3), (a,2,4), (b,1,5) give {a={1=3,2=4},
        // b={1=5}}; a repeated source and reason keeps the last count.
        while (cursor.moveToNext()) {
            @Suppress("UNCHECKED_CAST")
            val reasons = map.getOrPut(cursor.getString(0)) { HashMap<Int, Long>() } as HashMap<Int, Long>
            reasons[cursor.getInt(1)] = cursor.getLong(2)
        }
        return builder.build(map)
    }
}
