/*
 * Reply sends a single value back to the sender of a channel message.
 */
package replies

fun interface Reply {
    fun reply(reply: Any?)
}
