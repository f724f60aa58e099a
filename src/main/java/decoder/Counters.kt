/*
 * Counters pairs a dropped and a rendered buffer count as immutable values.
 */
package decoder

class Counters(@JvmField val droppedBuffers: Int, @JvmField val renderedBuffers: Int)
