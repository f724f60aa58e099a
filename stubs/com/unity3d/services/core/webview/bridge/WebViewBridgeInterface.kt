// Plain stand-in for the ad SDK's web bridge: keeps the invocations that a posted message carries.
package com.unity3d.services.core.webview.bridge

import android.net.Uri
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONException
import webmessages.PostedMessage
import webmessages.ReplyProxy

class WebViewBridgeInterface {
    @JvmField val invocations = ArrayList<Any?>()

    /** The message's data is a JSON array of invocations. */
    @Throws(JSONException::class)
    fun onHandleInvocation(view: WebView, message: PostedMessage?, src: Uri?, isDirect: Boolean, replyProxy: ReplyProxy?) {
        val array = JSONArray(message?.data)
        for (i in 0 until array.length()) invocations.add(array.get(i))
    }
}
