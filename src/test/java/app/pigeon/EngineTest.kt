/*
 * Tests the channel-facing side of CallbackHandler. Each test picks a target and a kind, feeds in
 * one message, reply or task, and checks what reaches the reply list, the target or the Android
 * shadows. Replies are collected in order and removed as they are read, so each call must add
 * exactly one reply before the next one is checked.
 */
package app.pigeon

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.WindowManager
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import appcore.App
import auth.Auth
import authplugin.TotpHandler
import channels.MethodResult
import com.google.android.gms.tasks.Tasks
import com.unity3d.services.core.webview.bridge.WebViewBridgeInterface
import common.Holder
import core.CorePlugin
import flutterassets.AssetSource
import instances.InstanceTracker
import messaging.MessagingPlugin
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plugins.Registry
import purchases.CallbackError
import purchases.PurchaseCallback
import replies.Reply
import screen.ScreenStateMessage
import screenplugin.ActivityHolder
import screenplugin.ScreenPlugin
import totp.Secret
import webmessages.PostedMessage
import webviewhost.*

@RunWith(RobolectricTestRunner::class)
class EngineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val replies = ArrayList<Any?>()
    private val reply = Reply { replies.add(it) }

    // Sends the arguments as one list message and removes and returns the oldest collected reply,
    // which must be a list.
    private fun call(target: Any?, kind: Int, vararg args: Any?): List<*> {
        CallbackHandler(target, kind).onMessage(arrayListOf(*args), reply)
        return replies.removeAt(0) as List<*>
    }

    /** Waits for a reply that a task delivers on the main looper. */
    private fun awaitReply(): List<*> {
        // Each pass sleeps 10 ms and then idles the looper, about five seconds in all; if no reply
        // arrives, removeAt then throws IndexOutOfBoundsException.
        repeat(500) { if (replies.isEmpty()) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        return replies.removeAt(0) as List<*>
    }

    @Test fun tokenRefreshIsSentOnTheChannel() {
        val calls = ArrayList<Any?>()
        // The channel lambda records the method, arguments and callback, which shows that no
        // callback is passed with the call.
        CallbackHandler(MessagingPlugin { method, arguments, callback -> calls.addAll(listOf(method, arguments, callback)) }, 0).onChanged("t")
        assertEquals(listOf("Messaging#onTokenRefresh", "t", null), calls)
    }

    @Test fun purchaseRepliesCompleteTheCallback() {
        val errors = ArrayList<Throwable?>()
        val handler = CallbackHandler(PurchaseCallback { errors.add(it) }, 0)
        // A three-element list should become a CallbackError with that code, a value that is not a
        // list a channel-error, and an empty list a success, seen as a null error.
        handler.handleMessage(listOf("code", "message", null))
        handler.handleMessage("not a list")
        handler.handleMessage(listOf<Any?>())
        assertEquals("code", (errors[0] as CallbackError).code)
        assertEquals("channel-error", (errors[1] as CallbackError).code)
        assertEquals(listOf(null), errors.drop(2))
    }

    @Test fun keyEventReplyReportsWhetherHandled() {
        val handled = ArrayList<Boolean>()
        val handler = CallbackHandler(KeyEventReply { handled.add(it) }, 5)
        // Only a JSON object with handled set to true counts; null and an object without that key
        // both report false.
        handler.handleMessage(JSONObject("{\"handled\":true}"))
        handler.handleMessage(null)
        handler.handleMessage(JSONObject())
        assertEquals(listOf(true, false, false), handled)
    }

    @Test fun analyticsTaskAnswersTheMethodResult() {
        val out = ArrayList<Any?>()
        val result = object : MethodResult {
            override fun success(result: Any?) { out.add(result) }
            override fun error(code: String, message: String?, details: Any?) { out.add("$code $message") }
        }
        // A successful task should pass its value to success; a failed one should call error with
        // the code firebase_analytics and the exception's message.
        CallbackHandler(result, 6).onComplete(Tasks.forResult<Any?>(1))
        CallbackHandler(result, 6).onComplete(Tasks.forException<Any?>(Exception("no")))
        assertEquals(listOf(1, "firebase_analytics no"), out)
    }

    @Test fun webMessageReachesTheBridge() {
        val bridge = WebViewBridgeInterface()
        // The posted data is a JSON array, and each element is expected in the bridge's
        // invocations in order.
        CallbackHandler(bridge, 0).onPostMessage(WebView(app), PostedMessage("[\"a\",\"b\"]"), null, true, null)
        assertEquals(listOf("a", "b"), bridge.invocations)
    }

    @Test fun totpOpensTheQrCodeUrl() {
        // Registers a secret under id so the handler can find it.
        Registry.secrets["id"] = Secret(Auth(App(app)))
        // A success reply is a one-element list holding null, and the handler must also start an
        // activity that views the URL in a new task.
        assertEquals(listOf(null), call(TotpHandler(), 7, "id", "otpauth://x"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse("otpauth://x"), intent.data)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // An empty URL is expected to throw out of call itself instead of coming back as an error
        // reply.
        assertThrows(IllegalArgumentException::class.java) { call(TotpHandler(), 7, "id", "") }
    }

    @Test fun coreTaskRepliesThroughTaskResult() {
        CorePlugin.instances["app"] = App(app)
        // The app name and flag are handled through a task, so the reply arrives later and is read
        // with awaitReply.
        CallbackHandler(CorePlugin(), 9).onMessage(arrayListOf("app", true), reply)
        assertEquals(listOf(null), awaitReply())
        assertTrue(CorePlugin.instances["app"]!!.dataCollectionEnabled)
        CallbackHandler(CorePlugin(), 9).onMessage(arrayListOf("other", true), reply)
        // An unknown app name should come back as an error reply whose first element is the
        // exception's simple class name.
        assertEquals("IllegalArgumentException", awaitReply()[0])
    }

    @Test fun screenStateReadsKeepScreenOn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Sets the keep-screen-on flag, so the handler should report it as enabled.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val holder = ActivityHolder(activity)
        assertTrue((call(ScreenPlugin(holder), 16)[0] as ScreenStateMessage).enabled)
        holder.activity = null
        // With no activity, the handler should reply with the NoActivityException error instead of
        // throwing.
        assertEquals("NoActivityException", call(ScreenPlugin(holder), 16)[0])
    }

    @Test fun hostCallsReachTheRegisteredInstance() {
        val tracker = InstanceTracker()
        var hidden = false
        var cancelled = false
        tracker.addInstance(WebChromeClient.CustomViewCallback { hidden = true }, 1L)
        tracker.addInstance(object : HttpAuthHandler() { override fun cancel() { cancelled = true } }, 2L)
        // Kind 26 on id 1 should hide the custom view and kind 0 on id 2 should cancel the auth
        // request, each replying with null.
        assertEquals(listOf(null), call(HostApi(tracker), 26, 1))
        assertEquals(listOf(null), call(HostApi(tracker), 0, 2))
        assertTrue(hidden && cancelled)
        // Id 3 was never registered, so both kinds should reply with a NullPointerException error.
        assertEquals("NullPointerException", call(HostApi(tracker), 26, 3)[0])
        assertEquals("NullPointerException", call(HostApi(tracker), 0, 3)[0])
    }

    @Test fun dartCreatedObjectIsRegistered() {
        val tracker = InstanceTracker()
        val api = FlutterApi()
        // Kind 27 with id 4 should register a CallbackAdapter bound to the given API under that
        // id.
        assertEquals(listOf(null), call(Holder(ObjectCreator(tracker), tracker, api), 27, 4))
        assertSame(api, (tracker.getInstance(4L) as CallbackAdapter).flutterApi)
    }

    @Test fun assetsAreListed() {
        val api = AssetApi(AssetSource(app.assets))
        // The listing of the docs folder should arrive as the single value of the reply.
        assertEquals(listOf(listOf("a.txt", "b.txt")), call(api, 28, "docs"))
    }
}
