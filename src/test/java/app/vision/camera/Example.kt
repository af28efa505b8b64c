/*
 * Runs the project's classes end to end and prints what each returns. First, two QR frames, one
 * YUV and one rotated JPEG, go through the scanner host. Then a photo capture, a recorder state
 * change and a database transaction answered by a stub Dart channel each run through
 * DispatchingRunnable. The capture's callbacks are posted to the main looper, so they print only
 * once that looper is idled.
 */
package app.vision.camera

import android.graphics.ImageFormat
import android.os.Handler
import android.os.Looper

import app.vision.camera.TestFrames.qrFrame
import channels.DartChannel
import detectors.BarcodeDetector
import imagecapture.CaptureHandler
import imagecapture.CaptureState
import imagecapture.Capturer
import options.CaptureMode
import plugin.CaptureCallback
import recording.Recorder
import recording.RecordingHandle
import recording.VideoState
import scanner.ImageScannerHost
import transactions.TransactionContext

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.util.concurrent.Executor

/** The README's example: the host's part, running the project's classes and printing what comes back. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The first lambda gets the decoded texts with the frame's width and height, and the
        // trailing lambda gets any failure.
        val host = ImageScannerHost(BarcodeDetector(), CaptureMode.UNRESTRICTED, 0, { texts, width, height ->
            println("scanned $texts in a ${width}x$height frame")
        }) { println("scan failed: $it") }
        ImageAnalyzerAdapter(host, 1).analyze(qrFrame("hello from YUV", ImageFormat.YUV_420_888))
        // The same JPEG path as the YUV frame, but with a rotation of 90 set in the frame's
        // ImageInfo.
        ImageAnalyzerAdapter(host, 1).analyze(qrFrame("hello from JPEG", ImageFormat.JPEG, 90))

        val saved = object : CaptureCallback {
            override fun onSaved(path: String) = println("capture saved to $path")

            override fun onImage(result: ImageResult) = println("captured $result")
        }
        val handler = CaptureHandler(Executor(Handler(Looper.getMainLooper())::post), CaptureHandler.Callbacks(File("photo.jpg"), saved))
        val state = CaptureState(handler)
        state.imageSource.set(null)
        DispatchingRunnable(6, Capturer(state), FileResult()).run()
        // Robolectric keeps posted tasks queued until the looper is idled, so without this the
        // capture callbacks would never print.
        shadowOf(Looper.getMainLooper()).idle()

        val recorder = Recorder()
        // The same handle is set below as both the active and the in-progress recording, so any
        // event it receives is printed through this lambda.
        val recording = RecordingHandle { println("recording event: error ${it.error}") }
        recorder.sourceState = VideoState.ACTIVE_STREAMING
        recorder.activeRecording = recording
        recorder.inProgressRecording = recording
        DispatchingRunnable(21, recorder, VideoState.INACTIVE).run()

        // The handler adds 1 to the "likes" entry, so likes=41 gives 42. If it throws, DartChannel
        // reports the exception text through the callback's error path instead.
        val dart = DartChannel(mapOf("FirebaseDatabase#callTransactionHandler" to { values ->
            (values as Map<*, *>)["likes"] as Int + 1
        }))
        val transaction = TransactionContext(dart)
        DispatchingRunnable(-1, transaction, hashMapOf("likes" to 41)).run()
        println("transaction completed with ${transaction.result.task.result}")
    }
}
