/*
 * Handles a picked image. PickerDelegate holds at most one waiting call, guarded by its lock, and
 * finishWithPath hands the final path to that call's result exactly once. ImageResizer decides
 * whether a scaled JPEG copy is needed and writes it in the same folder as the original.
 */
package imagepicker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import channels.MethodResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

interface PathCallback {
    fun handleFilePath(filePath: String)
}

class ImageOptions(@JvmField val maxWidth: Double?, @JvmField val maxHeight: Double?, @JvmField val quality: Long)

class PickerDelegate(@JvmField val resizer: ImageResizer) {
    @JvmField val lock = Any()

    /** The options and result of the call that waits, or null. */
    @JvmField var pendingCall: Pair<ImageOptions, MethodResult>? = null

    fun finishWithPath(path: String?) {
        // The call is taken and cleared inside the lock, so when two finishes race, only one gets
        // the call and the other sees null and returns.
        val call = synchronized(lock) { pendingCall.also { pendingCall = null } } ?: return
        call.second.success(path)
    }
}

class ImageResizer {
    /** Writes a copy scaled to fit the limits as scaled_<name>; the same path when nothing is to be done. */
    fun resizeImageIfNeeded(imagePath: String, maxWidth: Double?, maxHeight: Double?, imageQuality: Int): String? {
        // With no size limits and full quality there is nothing to change, so the image is not
        // even decoded.
        if (maxWidth == null && maxHeight == null && imageQuality >= 100) return imagePath
        val bitmap = BitmapFactory.decodeFile(imagePath) ?: return imagePath
        // The scale is capped at 1, so images only shrink: a 400x200 image with maxWidth 100 gets
        // min(1, 0.25, huge) = 0.25 and becomes 100x50.
        val scale = minOf(1.0, (maxWidth ?: Double.MAX_VALUE) / bitmap.width, (maxHeight ?: Double.MAX_VALUE) / bitmap.height)
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        val original = File(imagePath)
        val file = File(original.parentFile, "scaled_" + original.name)
        return try {
            FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, imageQuality, it) }
            file.path
        } catch (e: IOException) {
            null
        }
    }
}
