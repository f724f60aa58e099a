/*
 * MessagingPlugin holds the method channel it sends calls on; EngineTest shows token refreshes
 * going out through it.
 */
package messaging

import channels.MethodChannel

class MessagingPlugin(@JvmField val channel: MethodChannel)
