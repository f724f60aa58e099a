// Stand-in for the document store SDK's entry class (the SDK is not served): the fields CallbackHandler reads.
package com.google.firebase.firestore

import android.content.Context
import async.Transform
import auth.AppCheckProvider
import auth.CredentialsProvider
import remote.HeaderProvider

class FirebaseFirestore(
    /** Makes the client.ComponentProvider from the settings. */
    @JvmField val componentProviderFactory: Transform,
    @JvmField val context: Context,
    @JvmField val databaseId: String,
    @JvmField val persistenceKey: String,
    @JvmField val authProvider: CredentialsProvider,
    @JvmField val appCheckProvider: AppCheckProvider,
    @JvmField val settings: FirebaseFirestoreSettings,
    @JvmField val headerProvider: HeaderProvider
) {
    @JvmField val clientLock = Any()
}

/**
 * Built directly here; the SDK's settings come from FirebaseFirestoreSettings.Builder with
 * defaults.
 */
class FirebaseFirestoreSettings(@JvmField val host: String, @JvmField val sslEnabled: Boolean)
