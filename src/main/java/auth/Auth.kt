/*
 * invalidateToken only sets forceRefresh and nothing in these classes clears it again;
 * AppCheckProvider inherits the same flag and method.
 */
package auth

import appcore.App

class Auth(@JvmField val app: App)

open class CredentialsProvider {
    @JvmField var forceRefresh = false

    /** The next request fetches a fresh token. */
    fun invalidateToken() {
        forceRefresh = true
    }
}

class AppCheckProvider : CredentialsProvider()
