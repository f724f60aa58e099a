/*
 * A plain HashMap keyed by id: adding under an id already in use replaces the old object, and null
 * is an accepted key.
 */
package instances

/** Objects by Long id. */
class InstanceTracker {
    private val instances = HashMap<Long?, Any>()

    fun getInstance(id: Long?): Any? = instances[id]

    fun addInstance(instance: Any, id: Long?) {
        instances[id] = instance
    }
}
