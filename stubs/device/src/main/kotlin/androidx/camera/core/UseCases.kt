// Stand-in for CameraX (androidx.camera.core): no camera runs here; see stubs.device.StandInCamera.
package androidx.camera.core

import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import stubs.device.StandInCamera
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

/** A use case works while bound to a lifecycle owner (androidx.camera.lifecycle.ProcessCameraProvider). */
abstract class UseCase internal constructor() {
    internal var owner: LifecycleOwner? = null
        set(value) {
            field = value
            onBindingChanged()
        }

    internal open fun onBindingChanged() {}
}

/** While bound, shows the camera's picture through its surface provider (a PreviewView's). */
class Preview private constructor() : UseCase() {
    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider?.onPicture(null)
        surfaceProvider = provider
        onBindingChanged()
    }

    override fun onBindingChanged() {
        surfaceProvider?.onPicture(if (owner != null) StandInCamera.picture() else null)
    }

    /** Takes the picture to show, or null once there is none. */
    fun interface SurfaceProvider {
        fun onPicture(picture: Bitmap?)
    }

    class Builder {
        fun build() = Preview()
    }
}

/** takePicture writes a JPEG of the camera's picture to the given file, at once. */
class ImageCapture private constructor() : UseCase() {
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        val file = outputFileOptions.file
        val error = if (owner == null) {
            ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)
        } else {
            try {
                file.outputStream().use { StandInCamera.picture().compress(Bitmap.CompressFormat.JPEG, 90, it) }
                null
            } catch (e: IOException) {
                ImageCaptureException(ERROR_FILE_IO, e.message ?: "write failed", e)
            }
        }
        executor.execute {
            if (error == null) imageSavedCallback.onImageSaved(OutputFileResults(Uri.fromFile(file)))
            else imageSavedCallback.onError(error)
        }
    }

    class Builder {
        fun build() = ImageCapture()
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    companion object {
        const val ERROR_FILE_IO = 1
        const val ERROR_INVALID_CAMERA = 4
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) :
    Exception(message, cause)

/**
 * While bound to a started lifecycle and given an analyzer, hands it a frame every
 * StandInCamera.FRAME_INTERVAL_MS (main looper), and none while the last one is not closed.
 */
class ImageAnalysis private constructor() : UseCase() {
    private val handler = Handler(Looper.getMainLooper())
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private val frameOpen = AtomicBoolean(false)
    private val tick = object : Runnable {
        override fun run() {
            val exec = executor ?: return
            val target = analyzer ?: return
            val lifecycleOwner = owner ?: return
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
                frameOpen.compareAndSet(false, true)
            ) {
                val frame = StandInCamera.frame { frameOpen.set(false) }
                exec.execute { target.analyze(frame) }
            }
            handler.postDelayed(this, StandInCamera.FRAME_INTERVAL_MS)
        }
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
        onBindingChanged()
    }

    fun clearAnalyzer() {
        analyzer = null
        executor = null
        handler.removeCallbacks(tick)
    }

    override fun onBindingChanged() {
        handler.removeCallbacks(tick)
        if (owner != null && analyzer != null) handler.post(tick)
    }

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    /** Frames are always kept only latest: the strategy is taken and ignored. */
    class Builder {
        fun setBackpressureStrategy(@Suppress("UNUSED_PARAMETER") strategy: Int) = this

        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

/** An analysis frame: planes[0] is the luminance plane (one byte a pixel), the only plane. */
interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>

    override fun close()

    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
        val pixelStride: Int
    }
}
