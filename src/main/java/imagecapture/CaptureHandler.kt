package imagecapture

import plugin.CaptureCallback

import java.io.File
import java.util.concurrent.Executor

/** Delivers a capture's outcome to the app's [callbacks] on [executor]; none may be set. */
class CaptureHandler(val executor: Executor, val callbacks: Callbacks?) {
    /** The output file [b], if any, and the app's callback [c]. */
    class Callbacks(val b: File?, val c: CaptureCallback)
}
