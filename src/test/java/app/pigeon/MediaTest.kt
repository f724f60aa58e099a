/*
 * Checks each CallbackHandler variant, picked by its constructor arguments, against a time value
 * or a PlaybackMetrics: sample-index conversion, counter accumulation, frame-size filling of a
 * pending video format and load-error typing.
 */
package app.pigeon

import decoder.Counters
import extractor.StreamInfo
import java.io.IOException
import loading.LoadEventInfo
import media.FrameSize
import media.VideoFormat
import org.junit.Assert.*
import org.junit.Test
import source.LoadData

class MediaTest {
    @Test fun timeBecomesAClampedSampleIndex() {
        val converter = CallbackHandler(StreamInfo(44100, 100000), 0)
        // 2,000,000 scaled by 44100 per 1,000,000 gives 88200; a time past the end clamps to
        // 99999, one below the 100000 given, and a negative time clamps to 0.
        assertEquals(88200L, converter.apply(2_000_000L))
        assertEquals(99999L, converter.apply(10_000_000L))
        assertEquals(0L, converter.apply(-1L))
    }

    @Test fun decoderCountersAddUp() {
        val metrics = PlaybackMetrics().apply { droppedFrames = 1; playedFrames = 2 }
        CallbackHandler(Counters(3, 4), 0).invoke(metrics)
        assertEquals(4, metrics.droppedFrames)
        assertEquals(6, metrics.playedFrames)
    }

    @Test fun videoSizeFillsAnUnknownHeightOnly() {
        val metrics = PlaybackMetrics()
        metrics.pendingVideoFormat = PendingFormat(VideoFormat(VideoFormat.Builder()), 3, "s", 0)
        CallbackHandler(FrameSize(640, 480), 1).invoke(metrics)
        val filled = metrics.pendingVideoFormat!!
        assertEquals(listOf(640, 480, 3, "s"), listOf(filled.format.width, filled.format.height, filled.selectionReason, filled.sessionId))
        // The format now has a height, so a second size leaves the same instance in place.
        CallbackHandler(FrameSize(1, 1), 1).invoke(metrics)
        assertSame(filled, metrics.pendingVideoFormat)
    }

    @Test fun loadErrorRecordsTheDataType() {
        val metrics = PlaybackMetrics()
        CallbackHandler(EventTime(), LoadEventInfo(), LoadData(4), IOException(), false).invoke(metrics)
        assertEquals(4, metrics.ioErrorType)
    }
}
