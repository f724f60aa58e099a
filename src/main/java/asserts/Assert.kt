/*
 * fail always throws AssertionError, so a call to it can stand where an expression of type Nothing
 * is needed.
 */
package asserts

object Assert {
    @JvmStatic
    fun fail(message: String): Nothing = throw AssertionError(message)
}
