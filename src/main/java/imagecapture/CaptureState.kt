package imagecapture

import futures.ResultCompleter

/** One capture in flight: [imageSource] completes when the image is captured. */
class CaptureState(val handler: CaptureHandler) {
    val imageSource = ResultCompleter()
    var finished = false
        private set

    fun finish() {
        finished = true
    }
}
