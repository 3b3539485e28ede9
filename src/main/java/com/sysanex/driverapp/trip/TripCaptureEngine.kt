package com.sysanex.driverapp.trip

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.sysanex.driverapp.data.LocalTripArchiveRepository
import com.sysanex.driverapp.data.TripCaptureEntity
import com.sysanex.driverapp.data.TripCaptureFileStore
import com.sysanex.driverapp.time.WireDateTimes
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Camera work of [TripCaptureService]: binds CameraX's ImageCapture, with a Preview while the trip
 * screen shows one, and every interval takes a photo into [TripCaptureFileStore], stored as a
 * PENDING capture. Main thread only.
 */
class TripCaptureEngine(context: Context) {
    private val appContext = context.applicationContext
    private val mainExecutor = ContextCompat.getMainExecutor(appContext)
    private val archive by lazy { LocalTripArchiveRepository(appContext) }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val imageCapture = ImageCapture.Builder().build()
    private val preview = Preview.Builder().build()
    private var provider: ProcessCameraProvider? = null
    private var previewView: PreviewView? = null
    private var captureJob: Job? = null
    private var captureTripId = ""
    private var captureIntervalMs = 0L

    /** Binds the capture use case; a preview already shown stays. */
    fun bindCaptureOnly(lifecycleOwner: LifecycleOwner, onReady: () -> Unit, onError: (Throwable) -> Unit) {
        bind(lifecycleOwner, previewView, onReady, onError)
    }

    /** Shows the camera in [previewView]; without [forceRebind] a view already shown is kept as it is. */
    fun bindPreview(
        lifecycleOwner: LifecycleOwner,
        previewView: PreviewView,
        forceRebind: Boolean,
        onReady: (() -> Unit)?,
    ) {
        if (!forceRebind && previewView === this.previewView) {
            onReady?.invoke()
            return
        }
        bind(lifecycleOwner, previewView, { onReady?.invoke() }) { SentryLogcatAdapter.w(TAG, "Preview bind failed", it) }
    }

    /** Drops the preview; capture goes on, bound to [owner]. */
    fun detachPreview(owner: LifecycleOwner) {
        bind(owner, null, {}) { SentryLogcatAdapter.w(TAG, "Capture rebind failed", it) }
    }

    /**
     * Takes a photo every [intervalMs] until [stop]. A loop already running for the same trip and
     * interval goes on, so repeated starts do not reset its timer.
     */
    fun startPeriodicCaptureInScope(tripId: String, intervalMs: Long) {
        if (captureJob?.isActive == true && tripId == captureTripId && intervalMs == captureIntervalMs) return
        captureJob?.cancel()
        captureTripId = tripId
        captureIntervalMs = intervalMs
        TripCaptureStatus.isRecording = true
        captureJob = scope.launch {
            while (isActive) {
                TripCaptureStatus.beginCapturePeriod(intervalMs)
                delay(intervalMs)
                captureOnce(tripId)
            }
        }
    }

    fun stop() {
        captureJob?.cancel()
        captureJob = null
        TripCaptureStatus.isRecording = false
        TripCaptureStatus.clearCapturePeriod()
        provider?.unbindAll()
        previewView = null
    }

    /** Each bind replaces the last: the capture use case, with the preview when a view is given. */
    private fun bind(owner: LifecycleOwner, view: PreviewView?, onReady: () -> Unit, onError: (Throwable) -> Unit) {
        val future = ProcessCameraProvider.getInstance(appContext)
        future.addListener({
            try {
                val cameraProvider = future.get().also { provider = it }
                cameraProvider.unbindAll()
                previewView = view
                preview.setSurfaceProvider(view?.surfaceProvider)
                if (view != null) {
                    cameraProvider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
                } else {
                    cameraProvider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, imageCapture)
                }
                onReady()
            } catch (e: Exception) {
                onError(e)
            }
        }, mainExecutor)
    }

    /** A failed photo is logged and leaves no row. */
    private suspend fun captureOnce(tripId: String) {
        val capturedAtMs = System.currentTimeMillis()
        val file = TripCaptureFileStore.forApp(appContext).newCaptureFile(tripId, capturedAtMs)
        val saved = suspendCancellableCoroutine { cont ->
            imageCapture.takePicture(
                ImageCapture.OutputFileOptions.Builder(file).build(),
                mainExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) = cont.resume(true)

                    override fun onError(exception: ImageCaptureException) {
                        SentryLogcatAdapter.w(TAG, "Capture failed", exception)
                        cont.resume(false)
                    }
                },
            )
        }
        if (!saved) return
        archive.insertCapture(
            TripCaptureEntity(
                tripId = tripId,
                localPath = file.absolutePath,
                fileSizeBytes = file.length(),
                capturedAtMs = capturedAtMs,
                capturedAtIso = WireDateTimes.formatUtcZ(capturedAtMs),
                latitude = TripCaptureStatus.lastLatitude,
                longitude = TripCaptureStatus.lastLongitude,
            ),
        )
        TripCaptureStatus.recordSuccessfulCapture()
    }

    private companion object {
        const val TAG = "TripCaptureEngine"
    }
}
