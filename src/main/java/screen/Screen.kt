/*
 * ScreenApi marks screen handlers; ScreenStateMessage reports whether a screen setting is enabled.
 */
package screen

interface ScreenApi

class ScreenStateMessage(@JvmField val enabled: Boolean)
