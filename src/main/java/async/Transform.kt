/*
 * Transform maps one untyped value to another; TaskQueue has no state or members of its own.
 */
package async

fun interface Transform {
    fun apply(p0: Any?): Any?
}

class TaskQueue
