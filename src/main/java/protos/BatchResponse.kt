/*
 * Holds a batch read: one read time for the whole batch plus results by index, reached through
 * size and get rather than the list itself.
 */
package protos

import com.google.protobuf.Timestamp

/** Each result is a document name with its fields, or null fields for a missing document. */
class BatchResponse(private val readTime: Timestamp, private val results: List<Pair<String, Map<String, Any?>?>>) {
    fun readTime() = readTime

    fun size() = results.size

    fun get(index: Int) = results[index]
}
