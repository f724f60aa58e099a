/*
 * ActivityHolder's activity can be replaced or set to null at any time, and ScreenPlugin reaches
 * it only through the holder.
 */
package screenplugin

import android.app.Activity
import screen.ScreenApi

class ActivityHolder(@JvmField var activity: Activity?)

class ScreenPlugin(@JvmField var holder: ActivityHolder?) : ScreenApi
