/*
 * LoadData holds only an integer data type.
 */
package source

class LoadData(@JvmField val dataType: Int)
