/*
 * Reports back whether the receiver handled a key event.
 */
package keyevents

fun interface ResponseHandler {
    fun onHandled(isEventHandled: Boolean)
}
