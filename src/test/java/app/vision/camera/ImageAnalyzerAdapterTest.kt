/*
 * Checks what ImageAnalyzerAdapter does with each kind of frame. A plain Analyzer gets the proxy
 * itself, while the scanner host decodes YUV, JPEG and rotated frames. Frames it cannot scan are
 * rejected, NORMAL mode drops frames until a delay has passed, and detector failures are passed
 * on. Success strings and failures both go into one results list. Host callbacks are posted to the
 * main looper, so the scan helper idles it before the list is read.
 */
package app.vision.camera

import android.graphics.ImageFormat
import android.os.Looper

import com.google.android.gms.tasks.Tasks

import app.vision.camera.TestFrames.qrFrame
import detectors.BarcodeDetector
import detectors.ImageDetector
import frames.CameraFrame
import options.CaptureMode
import scanner.ImageScannerHost

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImageAnalyzerAdapterTest {
    /**
     * Holds success entries as "[texts] WxH" strings and failures as the thrown objects, in
     * arrival order. JUnit builds a new instance for each test, so the list starts empty every
     * time.
     */
    private val results = ArrayList<Any>()

    /**
     * The 500 passed here is the same span that normalModeDropsFramesUntilDelayPasses idles the
     * clock by. The detector may be null, as in rejectsFramesItCannotScan.
     */
    private fun host(mode: CaptureMode, detector: ImageDetector? = BarcodeDetector()) =
        ImageScannerHost(detector, mode, 500, { texts, width, height -> results += "$texts ${width}x$height" }) {
            results += it
        }

    private fun scan(host: ImageScannerHost, frame: ImageProxy): CameraFrame {
        ImageAnalyzerAdapter(host, 1).analyze(frame)
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the CameraFrame built by qrFrame, so tests can check that the host closed it.
        return frame.delegate.image() as CameraFrame
    }

    @Test
    fun plainAnalyzerGetsFrame() {
        val frame = qrFrame("x", ImageFormat.YUV_420_888)
        ImageAnalyzerAdapter(Analyzer { results += it }, 0).analyze(frame)
        // Without the host, the analyzer receives the same proxy object and nothing else.
        assertEquals(listOf(frame), results)
    }

    @Test
    fun scansYuvAndJpegFrames() {
        val host = host(CaptureMode.UNRESTRICTED)
        val frames = listOf(
            scan(host, qrFrame("yuv", ImageFormat.YUV_420_888)),
            scan(host, qrFrame("jpeg", ImageFormat.JPEG)),
            scan(host, qrFrame("turned", ImageFormat.JPEG, 90))
        )
        // The rotated JPEG is still reported as 240x240, the same as the other two frames.
        assertEquals(listOf("[yuv] 240x240", "[jpeg] 240x240", "[turned] 240x240"), results)
        assertTrue(frames.all { it.closed })
    }

    @Test
    fun rejectsFramesItCannotScan() {
        val adapter = ImageAnalyzerAdapter(host(CaptureMode.UNRESTRICTED), 1)
        // A proxy whose holder has a null image is expected to produce no result and no exception.
        adapter.analyze(ImageProxy(ImageHolder(null), ImageInfo(0)))
        val nv21 = qrFrame("x", ImageFormat.YUV_420_888).delegate.image()!!
        // NV21 format on YUV planes is a format the adapter must refuse with
        // IllegalArgumentException.
        val wrongFormat = CameraFrame(ImageFormat.NV21, 240, 240, nv21.planes)
        assertThrows(IllegalArgumentException::class.java) {
            adapter.analyze(ImageProxy(ImageHolder(wrongFormat), ImageInfo(0)))
        }
        assertThrows(IllegalArgumentException::class.java) {
            // A rotation of 45 is rejected as well, unlike the 0 and 90 used elsewhere.
            adapter.analyze(qrFrame("x", ImageFormat.YUV_420_888, 45))
        }
        // With no detector, the frame must still be closed and nothing reported.
        val noDetector = scan(host(CaptureMode.NORMAL, null), qrFrame("x", ImageFormat.YUV_420_888))
        assertTrue(noDetector.closed)
        assertEquals(emptyList<Any>(), results)
    }

    @Test
    fun normalModeDropsFramesUntilDelayPasses() {
        val host = host(CaptureMode.NORMAL)
        scan(host, qrFrame("first", ImageFormat.YUV_420_888))
        // This frame arrives within the delay, so it is dropped, but it is still closed.
        val dropped = scan(host, qrFrame("dropped", ImageFormat.YUV_420_888))
        // Advancing the paused clock by the full 500 ms lets the next frame be scanned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        scan(host, qrFrame("later", ImageFormat.YUV_420_888))
        assertEquals(listOf("[first] 240x240", "[later] 240x240"), results)
        assertTrue(dropped.closed)
    }

    @Test
    fun detectorFailureReachesHost() {
        val failure = IllegalStateException("detector")
        // The lambda acts as an ImageDetector that returns a failed Task, and the host must report
        // that exact exception object.
        scan(host(CaptureMode.UNRESTRICTED) { Tasks.forException(failure) }, qrFrame("x", ImageFormat.YUV_420_888))
        assertSame(failure, results.single())
    }
}
