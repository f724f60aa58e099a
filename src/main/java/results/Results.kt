/*
 * wrapResult puts one result, which may be null, into a one-element success reply list.
 */
package results

object Results {
    @JvmStatic
    fun wrapResult(result: Any?): List<Any?> = arrayListOf(result)
}
