/*
 * Adapts either a plain Analyzer or an image scanner host to the Analyzer interface, chosen by
 * type: 0 delegates directly and any other value runs the scanning path. The scanning path builds
 * an InputImage from the camera frame: JPEG frames are decoded and rotated into a bitmap, while
 * YUV frames are passed with their rotation. It then logs frame statistics and sends the image to
 * the host's detector, whose success listener receives the proxy. In NORMAL capture mode, the
 * host's closing flag lets only one frame through per delay interval, and a delayed main-thread
 * post clears the flag.
 */
package app.vision.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.mlkit_vision_common.zzms
import com.google.android.gms.internal.mlkit_vision_common.zzmu

import image.InputImage
import listeners.SuccessListenerAdapter
import options.CaptureMode
import scanner.ImageScannerHost
import scanner.ScanFailureListener
import scanresults.ScanResultHandler

/**
 * The expected class of analyzer depends on type, and a mismatch fails with ClassCastException on
 * the first analyze call.
 */
class ImageAnalyzerAdapter(
    val analyzer: Any,
    val type: Int
) : Analyzer {

    override fun analyze(imageProxy: ImageProxy) {
        when (type) {
            0 -> {
                (analyzer as Analyzer).analyze(imageProxy)
            }
            else -> {
                val imageScannerHost = analyzer as ImageScannerHost

                val mediaImage = imageProxy.delegate.image()
                // A frame with no underlying media image is closed and nothing is sent to
                // detection.
                if (mediaImage != null) {
                    val rotationDegrees = imageProxy.imageInfo.rotationDegrees()
                    val analyzeStartTime = SystemClock.elapsedRealtime()

                    // Rotation is validated before any decoding, so an invalid value stops the
                    // frame early.
                    InputImage.checkRotation(rotationDegrees)

                    Preconditions.checkArgument(
                        (mediaImage.format == ImageFormat.JPEG
                                || mediaImage.format == ImageFormat.YUV_420_888),
                        "Only JPEG and YUV_420_888 are supported now"
                    )

                    val planes = mediaImage.planes
                    val inputImage: InputImage
                    val byteCount: Int

                    if (ImageFormat.JPEG == mediaImage.format) {
                        // For JPEG, byteCount is the compressed size, taken from the single
                        // plane's buffer limit.
                        byteCount = mediaImage.planes[0].buffer.limit()
                        Preconditions.checkArgument(
                            ImageFormat.JPEG == mediaImage.format,
                            "Only JPEG is supported now"
                        )
                        val imagePlanes = mediaImage.planes
                        if (imagePlanes == null || imagePlanes.size != 1) {
                            throw IllegalArgumentException(
                                "Unexpected image format, JPEG should have exactly 1 image plane"
                            )
                        }

                        // Copy the JPEG data to a byte array and decode it to a bitmap.
                        val imageBuffer = imagePlanes[0].buffer
                        // Rewinding copies the buffer from position 0 even if it was read earlier.
                        imageBuffer.rewind()
                        val jpegImageData = ByteArray(imageBuffer.remaining())
                        imageBuffer.get(jpegImageData)
                        val bitmap = BitmapFactory.decodeByteArray(jpegImageData, 0, jpegImageData.size)

                        // Image rotation.
                        val width = bitmap.width
                        val height = bitmap.height
                        // With zero rotation a plain copy is made. Otherwise the matrix rotates
                        // the bitmap, and at 90 or 270 degrees width and height swap; for example,
                        // 640x480 becomes 480x640.
                        val resultBitmap = if (rotationDegrees == 0) {
                            Bitmap.createBitmap(bitmap, 0, 0, width, height)
                        } else {
                            val matrix = Matrix().apply {
                                postRotate(rotationDegrees.toFloat())
                            }
                            Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                        }

                        inputImage = InputImage(resultBitmap)
                    } else {
                        // For YUV image, rewind each plane buffer.
                        for (imagePlane in planes) {
                            // Rewinding puts every YUV plane at position 0 before the planes are
                            // wrapped in the InputImage.
                            imagePlane.buffer?.rewind()
                        }

                        inputImage = InputImage(
                            mediaImage,
                            mediaImage.width,
                            mediaImage.height,
                            rotationDegrees
                        )
                        // Estimates the YUV 4:2:0 size as the Y plane's limit times 1.5; for
                        // example, a 640x480 Y plane of 307200 bytes gives 460800.
                        byteCount = mediaImage.planes[0].buffer.limit() * 3 / 2
                    }

                    zzmu.zza(
                        zzms.zzb("vision-common"),
                        mediaImage.format,
                        5,
                        analyzeStartTime,
                        mediaImage.height,
                        mediaImage.width,
                        byteCount,
                        rotationDegrees
                    )

                    // In NORMAL mode, a frame that arrives while closing is set is dropped by
                    // closing its proxy.
                    if ((imageScannerHost.captureMode == CaptureMode.NORMAL)
                        && imageScannerHost.closing
                    ) {
                        imageProxy.close()
                    } else {
                        if (imageScannerHost.captureMode == CaptureMode.NORMAL) {
                            // Set before detection starts, so frames arriving during the delay are
                            // dropped by the check above.
                            imageScannerHost.closing = true
                        }
                        // Without a detector, the proxy is closed at once. Otherwise
                        // ScanResultHandler (code 1) receives the proxy and the media image on
                        // success.
                        imageScannerHost.detector?.let {
                            val task = it.detect(inputImage)
                            val onSuccess = ScanResultHandler(imageScannerHost, imageProxy, mediaImage, 1)
                            task.addOnSuccessListener(
                                SuccessListenerAdapter(onSuccess, 4)
                            ).addOnFailureListener(
                                ScanFailureListener(imageScannerHost, 0)
                            )
                        } ?: imageProxy.close()

                        // The reset is scheduled whether or not a detector exists, so closing
                        // returns to false after delay milliseconds whatever the detection
                        // outcome.
                        if (imageScannerHost.captureMode == CaptureMode.NORMAL) {
                            // Resets closing to false from the main thread for the next image.
                            Handler(Looper.getMainLooper()).postDelayed(
                                { imageScannerHost.closing = false },
                                imageScannerHost.delay
                            )
                        }
                    }
                } else {
                    imageProxy.close()
                }
            }
        }
    }
}
