/*
 * DeferredHandler receives a Provider, possibly null, once one is available; Provider yields an
 * untyped value on demand.
 */
package inject

interface DeferredHandler {
    fun onResult(provider: Provider?)
}

fun interface Provider {
    fun get(): Any?
}
