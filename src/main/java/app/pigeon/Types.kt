/*
 * Plain carriers for values that handlers pass along: a key-event reply wrapping its handler, a
 * pending video format with its selection data, and PlaybackMetrics, whose mutable counters a
 * listener fills in.
 */
package app.pigeon

import keyevents.ResponseHandler
import media.VideoFormat

class EventTime

interface ComponentContainer

class KeyEventReply(@JvmField val handler: ResponseHandler)

class PendingFormat(
    @JvmField val format: VideoFormat,
    @JvmField val selectionReason: Int,
    @JvmField val sessionId: String?,
    @JvmField val kind: Int
)

class PlaybackMetrics {
    @JvmField var droppedFrames = 0
    @JvmField var playedFrames = 0
    @JvmField var ioErrorType = 0
    @JvmField var pendingVideoFormat: PendingFormat? = null
}
