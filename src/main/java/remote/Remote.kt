/*
 * Serializer copies a protobuf Timestamp into a Version field by field, and turns a batch result
 * pair into a Document whose null fields make it missing; Channel and Datastore only hold their
 * dependencies.
 */
package remote

import auth.AppCheckProvider
import auth.CredentialsProvider
import com.google.protobuf.Timestamp
import model.Document
import model.Version

class Channel(@JvmField val authProvider: CredentialsProvider, @JvmField val appCheckProvider: AppCheckProvider)

class Datastore(@JvmField val channel: Channel)

class HeaderProvider

object Serializer {
    @JvmStatic
    fun decodeVersion(timestamp: Timestamp) = Version(timestamp.seconds, timestamp.nanos)

    @JvmStatic
    fun decodeDocument(result: Pair<String, Map<String, Any?>?>, version: Version) = Document(result.first, version, result.second)
}
