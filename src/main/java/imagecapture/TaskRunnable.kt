package imagecapture

import android.graphics.Bitmap

import app.vision.camera.DispatchingRunnable
import app.vision.camera.ImageHolder
import app.vision.camera.ImageResult

/** Hands an ImageHolder (type 0) or a Bitmap (type 1) to the handler's CaptureCallback.onImage. */
class TaskRunnable(val handler: CaptureHandler, val value: Any, val type: Int) : Runnable {
    override fun run() {
        val result = if (type == 0) ImageResult(value as ImageHolder) else ImageResult(value as Bitmap)
        DispatchingRunnable(10, handler, result).run()
    }
}
