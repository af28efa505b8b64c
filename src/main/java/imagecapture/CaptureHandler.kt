package imagecapture

import plugin.CaptureCallback

import java.io.File
import java.util.concurrent.Executor

/** Delivers a capture's outcome to the app's [callbacks] on [executor]; none may be set. */
class CaptureHandler(val executor: Executor, val callbacks: Callbacks?) {
    /** The output [file], if any, and the app's [callback]. */
    class Callbacks(val file: File?, val callback: CaptureCallback)
}
