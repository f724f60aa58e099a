/*
 * CriticalSection runs one block and returns its untyped result.
 */
package sync

interface CriticalSection {
    fun execute(): Any?
}
