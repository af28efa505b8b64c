// Stand-in for ML Kit's barcode scanner, whose native code cannot load on the JVM: ZXing decodes
// the QR codes instead.
package detectors

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader

import image.InputImage

/** Finds the QR codes in an image's bitmap, or in its media image's luma plane. */
class BarcodeDetector : ImageDetector {
    override fun detect(image: InputImage): Task<List<String>> = try {
        val results = QRCodeMultiReader().decodeMultiple(BinaryBitmap(HybridBinarizer(source(image))))
        Tasks.forResult(results.map { it.text })
    } catch (_: NotFoundException) {
        Tasks.forResult(emptyList())
    } catch (exception: Exception) {
        Tasks.forException(exception)
    }

    private fun source(image: InputImage): LuminanceSource {
        val bitmap = image.bitmap
        if (bitmap != null) {
            val pixels = IntArray(image.width * image.height)
            bitmap.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
            return RGBLuminanceSource(image.width, image.height, pixels)
        }
        val plane = image.mediaImage!!.planes[0]
        val luma = ByteArray(plane.buffer.remaining())
        plane.buffer.duplicate().get(luma)
        return PlanarYUVLuminanceSource(
            luma, plane.rowStride, luma.size / plane.rowStride, 0, 0, image.width, image.height, false
        )
    }
}
