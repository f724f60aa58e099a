/*
 * Each step builds the smallest target an interface needs, makes one call through CallbackHandler
 * and prints the outcome, so the console shows each interface name next to its result; nothing is
 * asserted, so only a thrown exception fails the test.
 */
package app.pigeon

import android.webkit.WebView
import async.TaskQueue
import auth.AppCheckProvider
import auth.CredentialsProvider
import channels.MethodResult
import client.Client
import client.ComponentProvider
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.unity3d.services.core.webview.bridge.WebViewBridgeInterface
import decoder.Counters
import extractor.StreamInfo
import flutterassets.AssetSource
import imagepicker.ImageOptions
import imagepicker.ImageResizer
import imagepicker.PickerDelegate
import messaging.MessagingPlugin
import metrics.MetricsSnapshot
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.EventDatabase
import remote.HeaderProvider
import store.DocumentRef
import store.Snapshot
import webmessages.PostedMessage
import webviewhost.AssetApi

/** The start: plays the hosts' part and delivers one call to each interface of CallbackHandler. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test fun run() {
        val app = RuntimeEnvironment.getApplication()
        val result = object : MethodResult {
            override fun success(result: Any?) = println("MethodResult.success: $result")
            override fun error(code: String, message: String?, details: Any?) = println("MethodResult.error: $code $message")
        }
        val metrics = PlaybackMetrics()
        // The counts 2 and 30 are applied to the metrics object, which is then printed to show the
        // values it received.
        CallbackHandler(Counters(2, 30), 0).invoke(metrics)
        println("ListenerEvent: dropped ${metrics.droppedFrames}, played ${metrics.playedFrames}")
        val store = FirebaseFirestore(
            { ComponentProvider(it) }, app, "db", "key", CredentialsProvider(), AppCheckProvider(),
            FirebaseFirestoreSettings("localhost", true), HeaderProvider()
        )
        // Factory should hand back the very same store instance, so this is expected to print
        // true.
        println("Factory: the store itself ${CallbackHandler(store, 0).create(null) === store}")
        CallbackHandler(KeyEventReply { println("MessageHandler: handled $it") }, 5).handleMessage(JSONObject("{\"handled\":true}"))
        print("OnCompleteListener: ")
        // The task has already finished, so success prints done right after the label.
        CallbackHandler(result, 6).onComplete(Tasks.forResult<Any?>("done"))
        // The reply lambda prints whatever list the asset listing sends back.
        CallbackHandler(AssetApi(AssetSource(app.assets)), 28).onMessage(arrayListOf("docs")) { println("ReplyHandler: $it") }
        println("Transform: client for ${(CallbackHandler(store, 0).apply(TaskQueue()) as Client).databaseInfo.host}")
        // Even a null lookup result is expected to give a Snapshot for the reference.
        val snapshot = CallbackHandler(DocumentRef("rooms/1", store), 11).then(Tasks.forResult(null)) as Snapshot
        println("Continuation: snapshot of ${snapshot.reference.key}")
        // onResult should call the provider, which prints the value it returns.
        CallbackHandler(AppCheckProvider(), 0).onResult { "token".also { println("DeferredHandler: provider gave $it") } }
        // The token is sent on the channel as a method call, and the lambda prints the method name
        // and token.
        CallbackHandler(MessagingPlugin { method, token, _ -> println("Observer: $method $token") }, 0).onChanged("token-1")
        val picker = PickerDelegate(ImageResizer())
        // Options with no limits and quality 100, so no scaling is needed and the waiting result
        // should receive a path.
        picker.pendingCall = ImageOptions(null, null, 100) to result
        print("PathCallback: ")
        // The picked path should reach the waiting call's result, which prints it after the label.
        CallbackHandler(picker, 0).handleFilePath("picked.jpg")
        // Event database timestamped with the real clock; it is closed once the grouped drops have
        // been read.
        val events = EventDatabase(app) { System.currentTimeMillis() }
        events.getDatabase().execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?)", arrayOf<Any>("log", 1, 3))
        println("CriticalSection: ${(CallbackHandler(events, 19).execute() as MetricsSnapshot).map}")
        events.close()
        // Passes 2,000,000 microseconds to the converter built from a 44100 Hz, 441000-sample
        // stream and prints what comes back.
        println("TimestampConverter: ${CallbackHandler(StreamInfo(44100, 441000), 0).apply(2_000_000L)}")
        val bridge = WebViewBridgeInterface()
        // The bridge records each element of the posted JSON array, printed on the next line.
        CallbackHandler(bridge, 0).onPostMessage(WebView(app), PostedMessage("[\"show\"]"), null, true, null)
        println("MessageListener: ${bridge.invocations}")
    }
}
