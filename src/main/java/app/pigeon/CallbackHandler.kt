/*
 * Routes callbacks from many unrelated interfaces through one class: each instance holds a target
 * object and an integer kind. Every overridden method casts target to the type it needs and, where
 * one interface is served in several ways, switches on kind to choose the branch. Results leave
 * through the target's own completion, reply or result methods, so the handler holds no state of
 * its own beyond these two fields. A target that does not match the kind fails at the first cast
 * with a ClassCastException. The secondary constructors drop their extra arguments, and the
 * five-argument one always produces kind 2.
 */
package app.pigeon

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.WindowManager
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.lifecycle.Observer
import appcore.App
import asserts.Assert
import async.TaskQueue
import async.Transform
import auth.AppCheckProvider
import authplugin.TotpHandler
import builders.Builder
import channels.MessageHandler
import channels.MethodResult
import channels.ReplyHandler
import client.Client
import client.ComponentProvider
import client.LookupResult
import client.Transaction
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestore
import com.google.protobuf.Timestamp
import com.unity3d.services.core.webview.bridge.WebViewBridgeInterface
import common.Holder
import components.Factory
import core.CorePlugin
import core.CoreTask
import decoder.Counters
import errors.NoActivityException
import extractor.StreamInfo
import extractor.TimestampConverter
import failures.Failures
import imagepicker.ImageOptions
import imagepicker.PathCallback
import imagepicker.PickerDelegate
import inject.DeferredHandler
import inject.Provider
import instances.InstanceTracker
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Objects
import loading.LoadEventInfo
import media.FrameSize
import media.VideoFormat
import messaging.MessagingPlugin
import metrics.MetricsSnapshot
import model.Document
import model.Version
import org.json.JSONException
import org.json.JSONObject
import persistence.EventDatabase
import plugins.Registry
import plugins.TaskResult
import protos.BatchResponse
import purchases.CallbackError
import purchases.PurchaseCallback
import purchases.Record
import remote.Datastore
import remote.Serializer
import replies.Reply
import results.Results
import scheduling.UploadTask
import screen.ScreenApi
import screen.ScreenStateMessage
import screenplugin.ScreenPlugin
import source.LoadData
import store.Callback
import store.DocumentRef
import store.ErrorCode
import store.Snapshot
import store.StoreException
import support.BaseProvider
import sync.CriticalSection
import totp.Secret
import util.ListenerEvent
import util.Util
import webmessages.MessageListener
import webmessages.PostedMessage
import webmessages.ReplyProxy
import webviewhost.AssetApi
import webviewhost.CallbackAdapter
import webviewhost.FlutterApi
import webviewhost.HostApi
import webviewhost.ObjectCreator

class CallbackHandler(@JvmField val target: Any?, @JvmField val kind: Int) :
    ListenerEvent,
    Factory,
    MessageHandler,
    OnCompleteListener<Any?>,
    ReplyHandler,
    Transform,
    Continuation<Any?, Any?>,
    DeferredHandler,
    Observer<Any?>,
    PathCallback,
    CriticalSection,
    TimestampConverter,
    MessageListener {

    /**
     * Keeps only loadData as target and sets kind to 2, so invoke on this instance takes its last
     * branch and copies the LoadData's dataType into ioErrorType. eventTime, loadInfo, error and
     * wasCanceled are discarded.
     */
    constructor(
        eventTime: EventTime?,
        loadInfo: LoadEventInfo?,
        loadData: LoadData?,
        error: IOException?,
        wasCanceled: Boolean
    ) : this(loadData, 2)

    /**
     * Ignores eventTime and passes target and kind through unchanged.
     */
    constructor(eventTime: EventTime?, target: Any?, kind: Int) : this(target, kind)

    /**
     * Each observed value is treated as a nullable token string and sent on the messaging plugin's
     * channel with no result callback, so a non-String value fails the cast.
     */
    override fun onChanged(value: Any?) {
        val token = value as String?
        (this.target as MessagingPlugin).channel.invokeMethod("Messaging#onTokenRefresh", token, null)
    }

    /**
     * The pending call's options are read under delegate.lock, but resizing and finishing happen
     * outside the lock so that file work does not hold it.
     */
    override fun handleFilePath(filePath: String) {
        val delegate = this.target as PickerDelegate
        val options = synchronized(delegate.lock) {
                val pending = delegate.pendingCall ?: return@synchronized null
                pending.first as ImageOptions
            }

        // When there is no pending call, options is null and the picked path is passed on
        // untouched.
        if (options != null) {
            val maxWidth = options.maxWidth
            val maxHeight = options.maxHeight
            val imageQuality = options.quality.toInt()
            // The resizer is given the requested bounds and quality and returns the path to use,
            // which may be filePath itself.
            val path = delegate.resizer.resizeImageIfNeeded(filePath, maxWidth, maxHeight, imageQuality)
            // a resized copy replaces the original file
            if (path != null && path != filePath) {
                // The check compares paths: only a non-null path that differs from filePath causes
                // the source to be deleted, so a file that is about to be returned is never
                // removed.
                val original = File(filePath)
                original.delete()
            }
            // A null result from the resizer is passed on as it is.
            delegate.finishWithPath(path)
        } else {
            delegate.finishWithPath(filePath)
        }
    }

    /**
     * Builds a Client for the TaskQueue it is given, combining the instance's context, database
     * id, persistence key, host, SSL flag, auth, app-check and header providers with a component
     * provider made from the same settings object.
     */
    override fun apply(p0: Any?): Any? {
        val firestore = this.target as FirebaseFirestore
        val queue = p0 as TaskQueue

        return synchronized(firestore.clientLock) {
            // The client is built while holding firestore.clientLock, so two callers never build one
            // from settings that are changing.
            Client(
                firestore.context,
                Record(
                    4,
                    firestore.databaseId,
                    firestore.persistenceKey,
                    firestore.settings.host,
                    firestore.settings.sslEnabled
                ),
                firestore.authProvider,
                firestore.appCheckProvider,
                queue,
                firestore.headerProvider,
                firestore.componentProviderFactory.apply(firestore.settings) as ComponentProvider
            )
        }
    }

    /**
     * Serves two channels: any kind other than 5 treats the reply as the result of a purchase
     * callback, and kind 5 treats it as the reply to a key event.
     */
    override fun handleMessage(response: Any?) {
        if (this.kind != 5) {
            val isList = response is List<*>
            val callback = this.target as PurchaseCallback

            // A list with more than one element is read as an error made of code, message and
            // details, while a list of zero or one element counts as success.
            if (isList) {
                val args = response as List<*>
                if (args.size > 1) {
                    callback.complete(
                        CallbackError(
                            args[0] as String,
                            args[1] as String,
                            args[2]
                        )
                    )
                } else {
                    callback.complete(null)
                }
            } else {
                // A reply that is not a list, null included, is reported as a connection error
                // that names the channel.
                callback.complete(BaseProvider.createConnectionError("dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated"))
            }

            return
        }

        // handled starts as false, so a null reply or JSON without a readable handled field
        // reports the key event as unhandled instead of throwing.
        var handled = false
        if (response != null) {
            try {
                val args = response as JSONObject
                handled = args.getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        (this.target as KeyEventReply).handler.onHandled(handled)
    }

    override fun onResult(provider: Provider?) {
        // Holds the AppCheckProvider's monitor while the provider is resolved, so this step runs
        // exclusively with other code synchronized on the same object. A null result from get()
        // throws NullPointerException.
        synchronized(this.target as AppCheckProvider) {
            Objects.requireNonNull(provider!!.get())
        }
    }

    override fun execute(): Any? {
        // Kind 19 reads the dropped-event counters and returns the snapshot built by the cursor
        // Callback, and every other kind clears those counters and stamps the upload time,
        // returning null.
        return when (this.kind) {
            19 -> {
                val eventDb = this.target as EventDatabase
                val builder = Builder(7)
                val map = HashMap<Any?, Any?>()
                val database = eventDb.getDatabase()
                // The transaction is marked successful only after the cursor callback returns. If
                // it throws, setTransactionSuccessful is skipped and endTransaction rolls the
                // transaction back.
                database.beginTransaction()
                try {
                    val snapshot = EventDatabase.withCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        Callback(eventDb, map, builder, 10)
                    ) as MetricsSnapshot
                    database.setTransactionSuccessful()
                    snapshot
                } finally {
                    database.endTransaction()
                }
            }

            else -> {
                val uploadTask = this.target as UploadTask
                val eventDb = uploadTask.eventStore
                val db = eventDb.getDatabase()
                db.beginTransaction()
                try {
                    // The delete and the timestamp update share one transaction, so either both
                    // take effect or neither does.
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The clock value is concatenated straight into the SQL, and because there is
                    // no WHERE clause every row of global_log_event_state gets the new value.
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventDb.clock.getTime()).execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                null
            }
        }
    }

    /**
     * Returns target whatever container is passed, so this factory always yields the same
     * instance.
     */
    override fun create(container: ComponentContainer?): Any? {
        return target
    }

    /**
     * Converts microseconds to a sample index as timeUs * sampleRate / 1000000, then passes it to
     * Util.constrainValue with bounds 0 and totalSamples - 1. For example, 500000 µs at 44100 Hz
     * gives 22050. The multiplication comes before the division so whole samples are not lost to
     * early truncation.
     */
    override fun apply(timeUs: Long): Long {
        val info = target as StreamInfo
        return Util.constrainValue(timeUs * info.sampleRate / 1000000L, 0L, info.totalSamples - 1L)
    }

    /**
     * Updates the metrics by kind: kind 0 adds decoder counters, kind 1 fills in the size of a
     * pending video format, and any other kind records the load's data type as the I/O error type.
     */
    override fun invoke(p0: Any?) {
        val metrics = p0 as PlaybackMetrics
        if (this.kind == 0) {
            val counters = this.target as Counters
            // The counters are added rather than assigned, so counts from repeated calls
            // accumulate.
            metrics.droppedFrames += counters.droppedBuffers
            metrics.playedFrames += counters.renderedBuffers
            return
        }
        if (this.kind != 1) {
            metrics.ioErrorType = (this.target as LoadData).dataType
            return
        }
        val pending: PendingFormat? = metrics.pendingVideoFormat
        val videoSize: FrameSize = this.target as FrameSize
        // The frame size is ignored when there is no pending format or when the format's height is
        // already set to something other than -1.
        if (pending != null) {
            val format: VideoFormat = pending.format
            // fill in the size once it is known
            if (format.height == -1) {
                // The format is rebuilt rather than edited: buildUpon copies it, the width and
                // height come from the reported frame size, and a new PendingFormat keeps the old
                // selection reason and session id.
                val builder = format.buildUpon()
                builder.width = videoSize.width
                builder.height = videoSize.height
                val updated = VideoFormat(builder)
                metrics.pendingVideoFormat = PendingFormat(updated, pending.selectionReason, pending.sessionId, 0)
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // Kind 6 reports to a MethodResult and maps a failure to an error with code
        // firebase_analytics and the exception's message, or a fixed text when the task carries no
        // exception. Other kinds pass the raw result or exception to a TaskResult.
        if (this.kind != 6) {
            val taskResult = this.target as TaskResult
            if (task.isSuccessful) {
                taskResult.success(task.result)
            } else {
                taskResult.failure(task.exception)
            }
        } else {
            val successful = task.isSuccessful
            val methodResult = this.target as MethodResult
            if (successful) {
                methodResult.success(task.result)
            } else {
                val exception = task.exception
                methodResult.error(
                    "firebase_analytics",
                    if (exception != null) exception.message else "An unknown error occurred",
                    null
                )
            }
        }
    }

    @Throws(JSONException::class)
    override fun onPostMessage(
        view: WebView,
        message: PostedMessage?,
        src: Uri?,
        isDirect: Boolean,
        replyProxy: ReplyProxy?
    ) {
        (this.target as WebViewBridgeInterface).onHandleInvocation(
            view,
            message,
            src,
            isDirect,
            replyProxy
        )
    }

    override fun then(task: Task<Any?>): Any? {
        // Kind 11 wraps a lookup result in a Snapshot, kind 14 records read versions on a
        // transaction, and any other kind decodes a batch response for the datastore.
        when (this.kind) {
            11 -> {
                val reference = this.target as DocumentRef
                val firestore: FirebaseFirestore = reference.firestore
                // The snapshot gets a new DocumentRef built from the same key and firestore.
                return Snapshot(
                    DocumentRef(reference.key, firestore),
                    task.result as LookupResult?,
                    firestore
                )
            }

            14 -> {
                val transaction = this.target as Transaction
                // A failed task is returned unchanged and readVersions is left untouched.
                if (task.isSuccessful) {
                    @Suppress("UNCHECKED_CAST")
                    for (document in task.result as List<Document>) {
                        val version: Version
                        // A found document contributes its version and a missing one contributes
                        // Version.NONE, so a document that is deleted between two reads still
                        // counts as a changed version.
                        if (document.isFound()) {
                            version = document.version
                        } else {
                            if (!document.isMissing()) {
                                Assert.fail("Unexpected document type in transaction: $document")
                            }
                            version = Version.NONE
                        }
                        val readVersions = transaction.readVersions
                        val key = document.key
                        // The first read of a key stores its version, and any later read of the
                        // same key must match it. For example, reading a key at v1 and then at v2
                        // throws with ABORTED, while a repeat read at v1 is skipped.
                        if (readVersions.containsKey(key)) {
                            if (readVersions.get(key) != version) {
                                throw StoreException("Document version changed between two reads.", ErrorCode.ABORTED)
                            }
                            continue
                        }
                        readVersions.put(key, version)
                    }
                }
                // Returns the original task, so the next continuation sees the same result.
                return task
            }

            else -> {
                val datastore = this.target as Datastore
                if (!task.isSuccessful) {
                    val exc = task.exception
                    // On UNAUTHENTICATED, both the auth token and the app-check token are
                    // invalidated before the exception is rethrown. Any other failure is rethrown
                    // untouched.
                    if (exc is StoreException && exc.code == ErrorCode.UNAUTHENTICATED) {
                        val channel = datastore.channel
                        channel.authProvider.invalidateToken()
                        channel.appCheckProvider.invalidateToken()
                    }
                    throw task.exception!!
                }
                val response = task.result as BatchResponse
                // Every document in the batch is decoded against the single version taken from the
                // response's read time.
                val readTime: Timestamp = response.readTime()
                val version = Serializer.decodeVersion(readTime)
                val count = response.size()
                val list = ArrayList<Any?>(count)
                var index = 0
                while (index < count) {
                    list.add(Serializer.decodeDocument(response.get(index), version))
                    index = index + 1
                }
                return list
            }
        }
    }

    override fun onMessage(message: Any?, reply: Reply?) {
        // Each kind answers one channel message: 7 opens a QR code URL, 9 runs a core task, 16
        // reads the screen state, 26 hides a custom view, 27 creates an object, 28 lists assets,
        // and any other kind cancels an HTTP auth handler. All branches except 9 reply with a list
        // whose slot 0 holds the value or an error.
        when (this.kind) {
            7 -> {
                val result = ArrayList<Any?>()
                val arguments = message as ArrayList<*>
                val platformAppId = arguments.get(0) as String?
                val qrCodeUrl = arguments.get(1) as String?
                this.target as TotpHandler

                // The secret is looked up by platformAppId in the shared registry, and a missing
                // entry makes the cast throw before anything is launched. checkNotEmpty then
                // rejects a null or empty qrCodeUrl.
                val secret = Registry.secrets.get(platformAppId) as Secret
                Preconditions.checkNotEmpty(qrCodeUrl, "qrCodeUrl cannot be empty.")
                try {
                    val firebaseApp: App = secret.auth.app
                    firebaseApp.checkNotDeleted()

                    // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
                    // app's context rather than from an activity.
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(qrCodeUrl)
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    firebaseApp.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // When no installed app can handle the QR code URL, the same context opens a
                    // store search page instead.
                    val firebaseApp: App = secret.auth.app
                    firebaseApp.checkNotDeleted()
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/search?q=otpauth&c=apps"
                        )
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    firebaseApp.context.startActivity(intent)
                }

                // Success is signalled as a list with null in slot 0.
                result.add(0, null)
                reply!!.reply(result)
            }

            9 -> {
                val list = ArrayList<Any?>()
                val arguments = message as ArrayList<*>
                val appName = arguments[0] as String?
                val enabled = arguments[1] as Boolean?
                val taskResult = TaskResult(list, reply, 5)
                this.target as CorePlugin
                // The core task runs on the shared cached thread pool and completes
                // taskCompletionSource. CorePlugin.listen is given that source together with the
                // TaskResult that holds the reply, so this branch never replies itself.
                val taskCompletionSource = TaskCompletionSource<Any?>()
                FlutterFirebasePlugin.cachedThreadPool.execute(
                    CoreTask(
                        appName, enabled, taskCompletionSource, 1
                    )
                )
                CorePlugin.listen(taskCompletionSource, taskResult)
            }

            16 -> {
                val api = this.target as ScreenApi
                val list: List<*> = try {
                    // A null holder throws at !!, and a missing activity throws
                    // NoActivityException. The catch below turns both into an error list for the
                    // caller.
                    val holder = (api as ScreenPlugin).holder!!
                    val activity = holder.activity ?: throw NoActivityException()
                    // The screen is reported as kept on only while FLAG_KEEP_SCREEN_ON is set in
                    // the window's attribute flags.
                    val enabled: Boolean = (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
                    Results.wrapResult(ScreenStateMessage(enabled))
                } catch (e: Throwable) {
                    Failures.wrapError(e)
                }
                reply!!.reply(list)
            }

            26 -> {
                val hostApi = this.target as HostApi
                val arguments = message as ArrayList<*>
                val number = arguments.get(0) as Number?
                val list: List<*> = try {
                    // A null identifier, or one with no stored instance, fails at requireNonNull
                    // and ends in the catch, so the caller gets an error list instead of a crash.
                    val identifier: Long? = number?.toLong()
                    val callback = hostApi.instanceManager.getInstance(identifier) as WebChromeClient.CustomViewCallback?
                    Objects.requireNonNull(callback)
                    callback!!.onCustomViewHidden()
                    val success = ArrayList<Any?>()
                    success.add(0, null)
                    success
                } catch (e: Throwable) {
                    Failures.wrapError(e)
                }

                reply!!.reply(list)
            }

            27 -> {
                val holder = this.target as Holder
                val arguments = message as ArrayList<*>
                val number = arguments.get(0) as Number?
                val list: List<*> = try {
                    val identifier: Long? = number?.toLong()
                    // holder.second is only cast and not used, so a holder with the wrong second
                    // element fails here before create is reached.
                    holder.second as InstanceTracker
                    val flutterApi = holder.third as FlutterApi
                    // The new object is created with the given identifier and an adapter that
                    // wraps the FlutterApi taken from holder.third.
                    val adapter = CallbackAdapter(flutterApi)
                    (holder.first as ObjectCreator).create(identifier, adapter)
                    val success = ArrayList<Any?>()
                    success.add(0, null)
                    success
                } catch (e: Throwable) {
                    Failures.wrapError(e)
                }

                reply!!.reply(list)
            }

            28 -> {
                val assetApi = this.target as AssetApi
                val path = (message as ArrayList<*>).get(0) as String?
                val list: List<*> = try {
                    val files: List<*>
                    try {
                        // A null path throws at !! and is caught below, and a null array from the
                        // AssetManager becomes an empty list.
                        val names = assetApi.assets.assetManager.list(path!!)
                        files = if (names == null) ArrayList<Any?>() else Arrays.asList(*names)
                    } catch (e: IOException) {
                        // An IOException is rewrapped as a RuntimeException with the same message,
                        // which the outer catch turns into an error reply.
                        val errorMessage = e.message
                        throw RuntimeException(errorMessage)
                    }
                    val success = ArrayList<Any?>()
                    success.add(0, files)
                    success
                } catch (e: Throwable) {
                    Failures.wrapError(e)
                }

                reply!!.reply(list)
            }

            else -> {
                // Every kind not matched above ends here and expects the stored instance to be an
                // HttpAuthHandler, whose cancel declines the pending authentication request.
                val hostApi = this.target as HostApi
                val arguments = message as ArrayList<*>
                val number = arguments.get(0) as Number?
                val list: List<*> = try {
                    val identifier: Long? = number?.toLong()
                    val handler = hostApi.instanceManager.getInstance(identifier) as HttpAuthHandler?
                    Objects.requireNonNull(handler)
                    handler!!.cancel()
                    val success = ArrayList<Any?>()
                    success.add(0, null)
                    success
                } catch (e: Throwable) {
                    Failures.wrapError(e)
                }

                reply!!.reply(list)
            }
        }
    }
}
