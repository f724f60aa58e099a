/*
 * Builds the channel-error CallbackError for a channel that could not be reached, with empty
 * details.
 */
package support

import purchases.CallbackError

object BaseProvider {
    @JvmStatic
    fun createConnectionError(channelName: String) =
        CallbackError("channel-error", "Unable to establish connection on channel: $channelName.", "")
}
