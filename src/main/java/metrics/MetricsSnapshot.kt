package metrics

/** Log source to reason to dropped count. */
class MetricsSnapshot(@JvmField val map: Map<Any?, Any?>)
