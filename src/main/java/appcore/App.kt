/*
 * Holds an app's context and two flags; checkNotDeleted throws IllegalStateException once deleted
 * has been set to true.
 */
package appcore

import android.content.Context

class App(@JvmField val context: Context) {
    @JvmField var deleted = false
    @JvmField var dataCollectionEnabled = false

    fun checkNotDeleted() {
        check(!deleted) { "App was deleted" }
    }
}
