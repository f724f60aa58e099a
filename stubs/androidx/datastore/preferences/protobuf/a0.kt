// Stand-in for a helper of a minified library: a null check.
package androidx.datastore.preferences.protobuf

object a0 {
    @JvmStatic
    fun q(value: Any?): Any = value ?: throw NullPointerException()
}
