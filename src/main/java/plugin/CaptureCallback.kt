package plugin

import app.vision.camera.ImageResult

/** The app's callbacks for a capture. */
interface CaptureCallback {
    fun onSaved(path: String)

    fun onImage(result: ImageResult)
}
