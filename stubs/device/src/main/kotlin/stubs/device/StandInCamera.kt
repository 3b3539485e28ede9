// Stand-in for CameraX (androidx.camera): no camera runs here. The classes under androidx.camera in
// this module hold only what the app calls; their one camera sees [StandInCamera.scene], or a plain
// picture of one solid colour when no scene is set.
package stubs.device

import android.graphics.Bitmap
import android.graphics.Color
import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer

/** What the stand-in camera sees; a test sets [scene]. */
object StandInCamera {
    /** Colour of the plain picture taken while no [scene] is set. */
    const val PLAIN_COLOR = 0xFF607D8B.toInt()
    const val PLAIN_WIDTH = 64
    const val PLAIN_HEIGHT = 48

    /** Time between two analysis frames, on the main looper's clock. */
    const val FRAME_INTERVAL_MS = 100L

    /** The image before the camera: photos are JPEGs of it, analysis frames its luminance. */
    @Volatile
    var scene: Bitmap? = null

    internal fun picture(): Bitmap = scene
        ?: Bitmap.createBitmap(PLAIN_WIDTH, PLAIN_HEIGHT, Bitmap.Config.ARGB_8888).apply { eraseColor(PLAIN_COLOR) }

    /** One frame of the picture: its luminance as the only plane, one byte a pixel. */
    internal fun frame(onClose: () -> Unit): ImageProxy {
        val picture = picture()
        val w = picture.width
        val h = picture.height
        val pixels = IntArray(w * h).also { picture.getPixels(it, 0, w, 0, 0, w, h) }
        val luminance = ByteArray(w * h) { i ->
            val c = pixels[i]
            ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
        }
        val plane = object : ImageProxy.PlaneProxy {
            override val buffer: ByteBuffer = ByteBuffer.wrap(luminance)
            override val rowStride = w
            override val pixelStride = 1
        }
        return object : ImageProxy {
            override val width = w
            override val height = h
            override val planes = arrayOf<ImageProxy.PlaneProxy>(plane)
            override fun close() = onClose()
        }
    }
}
