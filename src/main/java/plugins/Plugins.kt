/*
 * Registry holds TOTP secrets in a shared map. TaskResult turns a task's outcome into a channel
 * reply: on success it puts the result in front of its list and sends the list, and on failure it
 * sends the wrapped error.
 */
package plugins

import failures.Failures
import replies.Reply
import totp.Secret

object Registry {
    /** TOTP secrets by app id. */
    @JvmField val secrets = HashMap<String?, Secret>()
}

class TaskResult(@JvmField val list: ArrayList<Any?>, @JvmField val reply: Reply?, @JvmField val kind: Int) {
    fun success(result: Any?) {
        // Inserting at index 0 makes the result come before any values already in the list.
        list.add(0, result)
        reply!!.reply(list)
    }

    fun failure(e: Exception?) {
        reply!!.reply(Failures.wrapError(e!!))
    }
}
