/*
 * AssetSource wraps an AssetManager so asset lookups go through one object.
 */
package flutterassets

import android.content.res.AssetManager

class AssetSource(@JvmField val assetManager: AssetManager)
