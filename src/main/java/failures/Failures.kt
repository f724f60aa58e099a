/*
 * wrapError builds the three-element error reply: a CallbackError keeps its own code and details,
 * while any other throwable uses its simple class name, string form and stack trace.
 */
package failures

import android.util.Log
import purchases.CallbackError

object Failures {
    /** The error reply: [code, message, details]. */
    @JvmStatic
    fun wrapError(e: Throwable): List<Any?> =
        if (e is CallbackError) arrayListOf(e.code, e.message, e.details)
        else arrayListOf(e.javaClass.simpleName, e.toString(), Log.getStackTraceString(e))
}
