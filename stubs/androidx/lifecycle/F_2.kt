// Stand-in for a minified library's listener interface.
package androidx.lifecycle

interface F_2 {
    fun I(value: Any?)
}
