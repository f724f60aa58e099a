/*
 * A document is found when it has data, and missing when it has no data but a real version; no
 * data together with Version.NONE is neither.
 */
package model

import client.LookupResult

class Document(@JvmField val key: String, @JvmField val version: Version, @JvmField val data: Map<String, Any?>?) : LookupResult {
    fun isFound() = data != null

    fun isMissing() = data == null && version != Version.NONE
}

data class Version(@JvmField val seconds: Long, @JvmField val nanos: Int) {
    companion object {
        @JvmField val NONE = Version(0, 0)
    }
}
