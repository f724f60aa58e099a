/*
 * UploadTask holds the event store it acts on; EventStoreTest shows that running it resets the
 * drop counts.
 */
package scheduling

import persistence.EventDatabase

class UploadTask(@JvmField val eventStore: EventDatabase)
