package events

import app.vision.camera.SurfaceRequest
import processing.Stream

/** Runs one transformation update picked by type; 7 sets a Stream's input size from its request. */
class TransformationHandler(val type: Int, val arg0: Any?, val arg1: Any?) : Runnable {
    override fun run() {
        when (type) {
            7 -> (arg0 as Stream).recorder.inputSize = (arg1 as SurfaceRequest).resolution
        }
    }
}
