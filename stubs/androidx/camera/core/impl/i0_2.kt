// Stand-in for the camera library's capture callback, under its shrunk name.
package androidx.camera.core.impl

import app.vision.camera.CaptureFailure
import observation.CaptureResult

/** A capture callback; subclasses fill the hooks, which do nothing here. */
open class i0_2 {
    open fun c(result: CaptureResult) {}

    open fun c(failure: CaptureFailure) {}
}
