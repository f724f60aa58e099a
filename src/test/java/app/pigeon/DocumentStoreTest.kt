/*
 * Checks CallbackHandler with store targets: building a client, returning the store as a factory
 * product, turning reads into snapshots, recording transaction read versions and decoding batch
 * reads. Each test wraps a target and a kind number in CallbackHandler and calls the interface
 * method under test. Tasks come from Tasks.forResult or Tasks.forException, so each continuation
 * receives a task that has already finished and can be checked at once.
 */
package app.pigeon

import async.TaskQueue
import auth.AppCheckProvider
import auth.CredentialsProvider
import client.Client
import client.ComponentProvider
import client.Transaction
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.protobuf.Timestamp
import model.Document
import model.Version
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import protos.BatchResponse
import remote.Channel
import remote.Datastore
import remote.HeaderProvider
import store.DocumentRef
import store.ErrorCode
import store.Snapshot
import store.StoreException

@RunWith(RobolectricTestRunner::class)
class DocumentStoreTest {
    private val auth = CredentialsProvider()
    private val appCheck = AppCheckProvider()
    /**
     * One store shared by the tests, with the database id db and host localhost, so the client
     * checks below have known values to compare.
     */
    private val firestore = FirebaseFirestore(
        { ComponentProvider(it) }, RuntimeEnvironment.getApplication(), "db", "key", auth, appCheck,
        FirebaseFirestoreSettings("localhost", false), HeaderProvider()
    )

    private fun done(result: Any?) = Tasks.forResult(result)

    @Test fun clientIsBuiltFromTheStore() {
        val queue = TaskQueue()
        // Applied to a queue, the handler is expected to return a Client built from the store's
        // database id, host and settings, holding the very queue passed in.
        val client = CallbackHandler(firestore, 0).apply(queue) as Client
        assertEquals("db", client.databaseInfo.databaseId)
        assertEquals("localhost", client.databaseInfo.host)
        assertSame(firestore.settings, client.components.settings)
        assertSame(queue, client.queue)
    }

    @Test fun appCheckProviderIsTakenAndNullThrows() {
        var taken = false
        // onResult must call the provider, which the flag shows; a null provider is expected to
        // throw NullPointerException.
        CallbackHandler(appCheck, 0).onResult { taken = true }
        assertTrue(taken)
        assertThrows(NullPointerException::class.java) { CallbackHandler(appCheck, 0).onResult(null) }
    }

    @Test fun factoryReturnsTheTarget() {
        assertSame(firestore, CallbackHandler(firestore, 0).create(null))
    }

    @Test fun documentReadGivesSnapshot() {
        val document = Document("k", Version(1, 0), mapOf())
        // With kind 11 the continuation should wrap the looked-up document in a Snapshot tied to
        // the reference's key and to the same store.
        val snapshot = CallbackHandler(DocumentRef("k", firestore), 11).then(done(document)) as Snapshot
        assertEquals("k", snapshot.reference.key)
        assertSame(document, snapshot.document)
        assertSame(firestore, snapshot.firestore)
    }

    @Test fun transactionRecordsVersionsAndAbortsOnChange() {
        val transaction = Transaction()
        val handler = CallbackHandler(transaction, 14)
        // It has no data but a real version, so it counts as missing rather than unknown.
        val missing = Document("m", Version(2, 0), null)
        handler.then(done(listOf(Document("a", Version(1, 0), mapOf()), missing)))
        handler.then(done(listOf(missing)))
        // Both reads are expected to be recorded: the found document at its version and the
        // missing one at Version.NONE, even though it was read twice.
        assertEquals(mapOf("a" to Version(1, 0), "m" to Version.NONE), transaction.readVersions)
        val changed = done(listOf(Document("a", Version(3, 0), mapOf())))
        // Reading a at version 3 after version 1 was recorded must abort with the ABORTED code.
        assertEquals(ErrorCode.ABORTED, assertThrows(StoreException::class.java) { handler.then(changed) }.code)
        // A document that is neither found nor missing is expected to cause an AssertionError.
        assertThrows(AssertionError::class.java) { handler.then(done(listOf(Document("n", Version.NONE, null)))) }
    }

    @Test fun batchReadDecodesAndUnauthenticatedDropsTokens() {
        val handler = CallbackHandler(Datastore(Channel(auth, appCheck)), 0)
        // The batch has read time 5 seconds, one found result and one missing result; the decoded
        // missing document should carry version (5, 0).
        val response = BatchResponse(Timestamp.newBuilder().setSeconds(5).build(), listOf("a" to mapOf("x" to 1), "b" to null))
        @Suppress("UNCHECKED_CAST")
        val documents = handler.then(done(response)) as List<Document>
        assertTrue(documents[0].isFound() && documents[1].isMissing())
        assertEquals(Version(5, 0), documents[1].version)
        // Every failure is expected to reach the caller, but an ABORTED failure must leave both
        // refresh flags clear.
        assertThrows(StoreException::class.java) { handler.then(Tasks.forException(StoreException("no", ErrorCode.ABORTED))) }
        assertFalse(auth.forceRefresh || appCheck.forceRefresh)
        val failure = StoreException("no", ErrorCode.UNAUTHENTICATED)
        // An UNAUTHENTICATED failure must come back as the same instance and also invalidate both
        // tokens.
        assertSame(failure, assertThrows(StoreException::class.java) { handler.then(Tasks.forException(failure)) })
        assertTrue(auth.forceRefresh && appCheck.forceRefresh)
    }
}
