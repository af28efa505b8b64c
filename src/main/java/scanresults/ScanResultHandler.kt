package scanresults

import android.media.Image

import app.vision.camera.ImageProxy
import scanner.ImageScannerHost

/** Type 1: hands the detected texts with the frame's size to the host, then closes the frame. */
class ScanResultHandler(
    val host: ImageScannerHost,
    val imageProxy: ImageProxy,
    val mediaImage: Image,
    val type: Int
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) {
        when (type) {
            1 -> {
                host.onResult(result as List<String>, mediaImage.width, mediaImage.height)
                imageProxy.close()
            }
        }
    }
}
