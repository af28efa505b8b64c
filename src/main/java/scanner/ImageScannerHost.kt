package scanner

import detectors.ImageDetector
import options.CaptureMode

/** A code scanner: its [detector], mode and [delay] (ms), and where results and errors go. */
class ImageScannerHost(
    val detector: ImageDetector?,
    val captureMode: CaptureMode,
    val delay: Long,
    val onResult: (texts: List<String>, width: Int, height: Int) -> Unit,
    val onError: (Exception) -> Unit
) {
    @Volatile
    var closing = false
}
