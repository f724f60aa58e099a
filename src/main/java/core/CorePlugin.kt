/*
 * CorePlugin keeps apps by name, and CoreTask looks one up, sets its data-collection flag and
 * completes its task source either way. listen attaches a CallbackHandler built from the
 * TaskResult to the source's task, so the outcome is sent as a reply only once the task finishes.
 */
package core

import app.pigeon.CallbackHandler
import appcore.App
import com.google.android.gms.tasks.TaskCompletionSource
import plugins.TaskResult

class CorePlugin {
    companion object {
        /** Apps by name. */
        @JvmField val instances = HashMap<String?, App>()

        /** Relays the outcome of the source's task to the result. */
        fun listen(source: TaskCompletionSource<Any?>, result: TaskResult) {
            source.task.addOnCompleteListener(CallbackHandler(result, 8))
        }
    }
}

class CoreTask(
    @JvmField val name: String?,
    @JvmField val enabled: Boolean?,
    @JvmField val source: TaskCompletionSource<Any?>,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        try {
            // An unknown name throws here, and the catch below turns it into a failed task instead
            // of an exception on the running thread.
            val app = CorePlugin.instances[name] ?: throw IllegalArgumentException("No app named $name")
            app.dataCollectionEnabled = enabled!!
            source.setResult(null)
        } catch (e: Exception) {
            source.setException(e)
        }
    }
}
