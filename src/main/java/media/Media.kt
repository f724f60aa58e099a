/*
 * VideoFormat copies width and height from its Builder at construction, and buildUpon fills a new
 * Builder with them, so changing that Builder never changes the original format.
 */
package media

class FrameSize(@JvmField val width: Int, @JvmField val height: Int)

class VideoFormat(builder: Builder) {
    @JvmField val width = builder.width
    @JvmField val height = builder.height

    fun buildUpon() = Builder().also {
        it.width = width
        it.height = height
    }

    class Builder {
        /** -1 when unknown. */
        @JvmField var width = -1
        @JvmField var height = -1
    }
}
