/*
 * Builds 240x240 camera frames that hold a QR code of some text. The code's modules become a luma
 * plane with gray chroma for YUV, or a single JPEG-compressed plane. ML Kit's context is started
 * lazily on the first frame request.
 */
package app.vision.camera

import android.graphics.Bitmap
import android.graphics.ImageFormat

import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import frames.CameraFrame
import frames.CameraFrame.FramePlane
import org.robolectric.RuntimeEnvironment

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** The host's part for the tests and the example: ML Kit started once, and camera frames. */
object TestFrames {
    /**
     * The lazy delegate runs MlKitContext.initialize only on first access, however many frames are
     * made.
     */
    private val mlKit by lazy {
        MlKitContext.initialize(
            RuntimeEnvironment.getApplication(),
            listOf(CommonComponentRegistrar(), VisionCommonRegistrar())
        )
    }

    /** A frame holding a QR code of [text], as the camera gives it in [format]. */
    fun qrFrame(text: String, format: Int, rotation: Int = 0): ImageProxy {
        // Reading the property forces that start before any frame is scanned.
        mlKit
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Index it maps to x = it % 240 and y = it / 240, so 241 is (1, 1). A dark module becomes
        // 0 and a light one becomes -1, which is byte 255.
        val luma = ByteArray(240 * 240) { if (code[it % 240, it / 240]) 0 else -1 }
        val planes: Array<android.media.Image.Plane> = if (format == ImageFormat.JPEG) {
            // Opaque black ARGB for dark modules and opaque white for light ones.
            val pixels = IntArray(luma.size) { if (luma[it] == 0.toByte()) -0x1000000 else -1 }
            val jpeg = ByteArrayOutputStream()
            Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 100, jpeg)
            arrayOf(FramePlane(ByteBuffer.wrap(jpeg.toByteArray()), 0, 0))
        } else {
            // The 120x120 chroma plane is half size in each direction; -128 is byte 128, so the
            // image carries no color. The same plane object serves as both U and V.
            val chroma = FramePlane(ByteBuffer.wrap(ByteArray(120 * 120) { -128 }), 120, 1)
            arrayOf(FramePlane(ByteBuffer.wrap(luma), 240, 1), chroma, chroma)
        }
        return ImageProxy(ImageHolder(CameraFrame(format, 240, 240, planes)), ImageInfo(rotation))
    }
}
