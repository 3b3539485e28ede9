// Stand-in for CameraX (androidx.camera.view): no camera runs here; see stubs.device.StandInCamera.
package androidx.camera.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

/** Shows, as its background, the picture of the Preview bound to [surfaceProvider]. */
class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val surfaceProvider = Preview.SurfaceProvider { picture ->
        background = picture?.let { BitmapDrawable(resources, it) }
    }
}
