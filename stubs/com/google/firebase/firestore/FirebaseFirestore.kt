// Stand-in for the document store SDK's entry class (the SDK is not served): the fields CallbackHandler reads.
package com.google.firebase.firestore

import android.content.Context
import async.Transform
import auth.AppCheckProvider
import auth.CredentialsProvider
import remote.HeaderProvider

class FirebaseFirestore(
    /** Makes the client.ComponentProvider from the settings. */
    @JvmField val a: Transform,
    @JvmField val b: Context,
    /** The database id. */
    @JvmField val c: String,
    /** The persistence key. */
    @JvmField val d: String,
    @JvmField val e: CredentialsProvider,
    @JvmField val f: AppCheckProvider,
    @JvmField val j: FirebaseFirestoreSettings,
    @JvmField val l: HeaderProvider
) {
    @JvmField val k_2 = Any()
}

class FirebaseFirestoreSettings(@JvmField val host: String, @JvmField val sslEnabled: Boolean)
