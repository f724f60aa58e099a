/*
 * TimestampConverter maps one microsecond timestamp to another; StreamInfo holds a sample rate and
 * a total sample count.
 */
package extractor

interface TimestampConverter {
    fun apply(timeUs: Long): Long
}

class StreamInfo(@JvmField val sampleRate: Int, @JvmField val totalSamples: Long)
