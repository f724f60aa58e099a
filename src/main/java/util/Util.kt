/*
 * constrainValue clamps a value into [min, max]: 12 with a range of 0..10 gives 10, and if min
 * exceeds max, min wins.
 */
package util

interface ListenerEvent {
    fun invoke(p0: Any?)
}

object Util {
    @JvmStatic
    fun constrainValue(value: Long, min: Long, max: Long) = maxOf(min, minOf(value, max))
}
