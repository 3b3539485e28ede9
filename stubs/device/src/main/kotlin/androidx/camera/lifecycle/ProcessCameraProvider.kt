// Stand-in for CameraX (androidx.camera.lifecycle): no camera runs here; see stubs.device.StandInCamera.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

/** Binds use cases to a lifecycle owner until unbound or the owner is destroyed. Main thread only. */
class ProcessCameraProvider private constructor() {
    private val bound = LinkedHashSet<UseCase>()
    private val observed = HashSet<LifecycleOwner>()

    /**
     * Ignores the selector and returns nothing, unlike CameraX, which picks a camera by the
     * selector, returns a Camera, and throws if a use case is bound to another owner.
     */
    fun bindToLifecycle(
        lifecycleOwner: LifecycleOwner,
        @Suppress("UNUSED_PARAMETER") cameraSelector: CameraSelector,
        vararg useCases: UseCase,
    ) {
        if (observed.add(lifecycleOwner)) {
            lifecycleOwner.lifecycle.addObserver(
                LifecycleEventObserver { source, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        observed.remove(source)
                        unbind(*bound.filter { it.owner === source }.toTypedArray())
                    }
                },
            )
        }
        useCases.forEach {
            bound += it
            it.owner = lifecycleOwner
        }
    }

    fun unbind(vararg useCases: UseCase) {
        useCases.forEach { if (bound.remove(it)) it.owner = null }
    }

    fun unbindAll() = unbind(*bound.toTypedArray())

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): ListenableFuture<ProcessCameraProvider> =
            CallbackToFutureAdapter.getFuture {
                it.set(instance)
                "ProcessCameraProvider"
            }
    }
}
