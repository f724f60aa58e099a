/*
 * Client bundles what a store connection needs: context, database record, both credential
 * providers, task queue, header provider and component settings, all held as references fixed at
 * construction.
 */
package client

import android.content.Context
import auth.AppCheckProvider
import auth.CredentialsProvider
import async.TaskQueue
import model.Version
import purchases.Record
import remote.HeaderProvider

class Client(
    @JvmField val context: Context,
    @JvmField val databaseInfo: Record,
    @JvmField val credentials: CredentialsProvider,
    @JvmField val appCheck: AppCheckProvider,
    @JvmField val queue: TaskQueue,
    @JvmField val headers: HeaderProvider,
    @JvmField val components: ComponentProvider
)

class ComponentProvider(@JvmField val settings: Any?)

/** A looked-up document. */
interface LookupResult

class Transaction {
    /**
     * Maps each read document key to the version seen when it was read; DocumentStoreTest expects
     * a missing document to be recorded here as Version.NONE.
     */
    @JvmField val readVersions = HashMap<String, Version>()
}
