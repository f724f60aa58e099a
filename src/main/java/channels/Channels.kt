/*
 * Callback interfaces for talking to a host: one-way messages, messages that expect a reply, and
 * method calls whose outcome comes back through MethodResult as either a success value or a coded
 * error.
 */
package channels

import replies.Reply

interface MessageHandler {
    fun handleMessage(response: Any?)
}

interface ReplyHandler {
    fun onMessage(message: Any?, reply: Reply?)
}

interface MethodResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
}

fun interface MethodChannel {
    fun invokeMethod(method: String, arguments: Any?, callback: MethodResult?)
}
