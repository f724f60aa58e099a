/*
 * Drives the picker through CallbackHandler's path callback with a newly written 400x200 PNG and
 * checks the reply: a scaled copy when limits are set, the same path when there are none, and no
 * reply when no call is waiting.
 */
package app.pigeon

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import channels.MethodResult
import imagepicker.ImageOptions
import imagepicker.ImageResizer
import imagepicker.PickerDelegate
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImagePickerTest {
    private val results = ArrayList<Any?>()
    private val delegate = PickerDelegate(ImageResizer())
    private val picture = File(RuntimeEnvironment.getApplication().cacheDir, "picture.png")

    private fun pick(options: ImageOptions?) {
        // Writes the picture again on every call, so each test starts from the same 400x200 file.
        picture.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Leaving pendingCall null covers a path that arrives while no call is waiting.
        if (options != null) delegate.pendingCall = options to object : MethodResult {
            override fun success(result: Any?) { results.add(result) }
            override fun error(code: String, message: String?, details: Any?) {}
        }
        CallbackHandler(delegate, 0).handleFilePath(picture.path)
    }

    @Test fun resizedCopyReplacesTheOriginal() {
        pick(ImageOptions(100.0, null, 90))
        val bitmap = BitmapFactory.decodeFile(results[0] as String)
        // A width limit of 100 on 400x200 gives a scale of 0.25, so the copy should be 100x50.
        assertEquals(listOf(100, 50), listOf(bitmap.width, bitmap.height))
        // The scaled copy replaces the original, so the source file should be gone and the pending
        // call cleared.
        assertFalse(picture.exists())
        assertNull(delegate.pendingCall)
    }

    @Test fun noLimitsKeepTheFile() {
        pick(ImageOptions(null, null, 100))
        assertEquals(listOf(picture.path), results)
        assertTrue(picture.exists())
    }

    @Test fun noPendingCallReportsNothing() {
        pick(null)
        assertEquals(listOf<Any?>(), results)
        assertTrue(picture.exists())
    }
}
