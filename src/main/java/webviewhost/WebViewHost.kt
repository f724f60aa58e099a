/*
 * Host-side API objects each hold the tracker or asset source they act on. ObjectCreator registers
 * a CallbackAdapter under the id the Dart side chose, replacing any object already stored under
 * that id.
 */
package webviewhost

import flutterassets.AssetSource
import instances.InstanceTracker

class HostApi(@JvmField val instanceManager: InstanceTracker)

class AssetApi(@JvmField val assets: AssetSource)

/** The Dart-side API handle. */
class FlutterApi

class CallbackAdapter(@JvmField val flutterApi: FlutterApi)

class ObjectCreator(@JvmField val instances: InstanceTracker) {
    /** Registers the adapter under the Dart-created id. */
    fun create(identifier: Long?, adapter: CallbackAdapter) {
        instances.addInstance(adapter, identifier)
    }
}
