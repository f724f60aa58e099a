package metrics

/** Log source to reason to dropped count. */
class MetricsSnapshot(@JvmField val map: Map<Any?, Any?>) {
    companion object {
        @JvmField val DEFAULT_VALUE = MetricsSnapshot(emptyMap())
    }
}
