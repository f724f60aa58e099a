/*
 * MessageListener receives a message posted from web content, with its source, whether it came
 * directly and a proxy for replying; the message and its data may be null.
 */
package webmessages

import android.net.Uri
import android.webkit.WebView

interface MessageListener {
    fun onPostMessage(view: WebView, message: PostedMessage?, src: Uri?, isDirect: Boolean, replyProxy: ReplyProxy?)
}

class PostedMessage(@JvmField val data: String?)

/** Handed in by the WebView. */
interface ReplyProxy
