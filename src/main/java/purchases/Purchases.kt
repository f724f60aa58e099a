/*
 * PurchaseCallback completes with null or an error; CallbackError carries a string code and
 * details beside its message, and Record describes a database target by id, key, host and SSL
 * flag.
 */
package purchases

/** error is null on success. */
fun interface PurchaseCallback {
    fun complete(error: Throwable?)
}

class CallbackError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : Throwable(message)

class Record(
    @JvmField val kind: Int,
    @JvmField val databaseId: String,
    @JvmField val persistenceKey: String,
    @JvmField val host: String,
    @JvmField val sslEnabled: Boolean
)
