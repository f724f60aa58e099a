/*
 * build passes the given map straight to MetricsSnapshot, which keeps that same instance as its
 * map.
 */
package builders

import metrics.MetricsSnapshot

class Builder(@JvmField val kind: Int) {
    fun build(map: Map<Any?, Any?>) = MetricsSnapshot(map)
}
