/*
 * Holder groups three untyped values by position; EngineTest passes a creator, a tracker and an
 * API this way.
 */
package common

class Holder(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?)
