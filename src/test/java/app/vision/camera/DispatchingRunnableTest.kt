/*
 * Exercises DispatchingRunnable by type code, feeding each type the two arguments it expects and
 * checking the effect on plain app objects. These include capture callbacks and results, surface
 * requests and streams, recorder state, serial execution, task completion, app deletion, database
 * work and Dart transactions. Robolectric supplies the main looper, and idle() drains it so work
 * posted through Handler executors runs. offMain runs a block on a new thread to reach the thread
 * checks. Every callback appends to got, which most tests compare against an expected order.
 */
package app.vision.camera

import android.app.job.JobParameters
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.widget.FrameLayout

import androidx.camera.core.impl.F0_2
import androidx.camera.core.impl.i0_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource

import apps.AppInstance
import channels.DartChannel
import consumers.EventConsumer
import database.DatabaseHandler
import dualprocessing.DualStream
import executors.SerialExecutor
import frames.CameraFrame
import futures.PendingFuture
import futures.ResultCompleter
import imagecapture.CaptureHandler
import imagecapture.CaptureState
import imagecapture.Capturer
import imagecapture.Session
import observation.CaptureResult
import outcomes.TaskResult
import plugin.AppRegistry
import plugin.CaptureCallback
import processing.ProcessorSurface
import processing.Request
import processing.Stream
import recording.EncoderSession
import recording.EncoderWrapper
import recording.Recorder
import recording.RecorderCallback
import recording.RecordingEvent
import recording.RecordingHandle
import recording.SurfaceInput
import recording.VideoState
import transactions.TransactionContext
import transitions.ViewTransitionEffect

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DispatchingRunnableTest {
    /**
     * Handler on the main looper; its post serves as the executor for streams and capture
     * handlers, so work posted there waits for idle().
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Collects callback output in call order; JUnit builds a new test instance per method, so each
     * test starts with it empty.
     */
    private val got = ArrayList<Any?>()
    private val callback = object : CaptureCallback {
        override fun onSaved(path: String) {
            got += path
        }

        override fun onImage(result: ImageResult) {
            // Records whichever of holder or bitmap the ImageResult carries.
            got += result.holder ?: result.bitmap
        }
    }
    private val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
    private val file = File("shot.jpg")

    /**
     * Builds a DispatchingRunnable and runs it inline on the calling thread.
     */
    private fun run(type: Int, arg0: Any?, arg1: Any?) = DispatchingRunnable(type, arg0, arg1).run()

    /**
     * Runs every task posted to the main looper so far.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a capture whose handler posts to main; callbacks=false leaves the handler with null
     * callbacks.
     */
    private fun capturer(captured: Boolean = true, callbacks: Boolean = true): Capturer {
        val callbacks = CaptureHandler.Callbacks(file, callback).takeIf { callbacks }
        val state = CaptureState(CaptureHandler(Executor(main::post), callbacks))
        // Completing imageSource marks the image as captured; without it types 4 to 6 throw, as
        // finalCaptureResultErrors shows.
        if (captured) state.imageSource.set(null)
        return Capturer(state)
    }

    /**
     * Runs block on a new thread and returns what it threw, or null; join makes the thread's write
     * to thrown visible before returning.
     */
    private fun offMain(block: () -> Unit): Throwable? {
        var thrown: Throwable? = null
        Thread { thrown = runCatching(block).exceptionOrNull() }.apply { start() }.join()
        return thrown
    }

    @Test
    fun captureOutcomeReachesCallback() {
        val result = CaptureResult()
        val failure = CaptureFailure()
        val captureCallback = object : i0_2() {
            override fun c(result: CaptureResult) {
                got += result
            }

            override fun c(failure: CaptureFailure) {
                got += failure
            }
        }
        // Type 0 hands a CaptureResult to the callback's c overload, and type 2 hands it a
        // CaptureFailure, both before run returns.
        run(0, result, captureCallback)
        run(2, failure, captureCallback)
        assertEquals(listOf(result, failure), got)
    }

    @Test
    fun releasesInOrder() {
        // Type 1 releases arg0 and then arg1; a null arg1 is skipped without error.
        run(1, Releasable { got += 1 }, Releasable { got += 2 })
        run(1, Releasable { got += 3 }, null)
        assertEquals(listOf(1, 2, 3), got)
    }

    @Test
    fun surfaceRequestReachesProcessor() {
        val request = SurfaceRequest(Size(64, 48))
        val dualRequest = SurfaceRequest(Size(64, 48), false)
        val dual = DualStream(main)
        // Type 3 hands the request to the processor's onFrame; after idle() each request, primary
        // or secondary, has a surface.
        run(3, Stream(main), request)
        run(3, dual, dualRequest)
        idle()
        assertEquals(listOf(true, true), listOf(request.surface != null, dualRequest.surface != null))
    }

    @Test
    fun deliversFinalCaptureResult() {
        val holder = ImageHolder(null)
        // Types 4, 5 and 6 deliver an ImageResult, an ImageHolder and a FileResult, and type 7
        // delivers a bitmap even with imageSource unset. The FileResult arrives through onSaved as
        // the Callbacks file's absolute path.
        run(4, capturer(), ImageResult(bitmap))
        run(5, capturer(), holder)
        run(6, capturer(), FileResult())
        run(7, capturer(captured = false), bitmap)
        idle()
        assertEquals(listOf(bitmap, holder, file.absolutePath, bitmap), got)
    }

    @Test
    fun finalCaptureResultErrors() {
        // Without a captured image, each of types 4 to 6 throws with exactly this message.
        for ((type, result) in listOf(4 to ImageResult(bitmap), 5 to ImageHolder(null), 6 to FileResult())) {
            val error = assertThrows(IllegalStateException::class.java) { run(type, capturer(false), result) }
            assertEquals("onImageCaptured() must be called before onFinalResult()", error.message)
        }
        // A finished capture makes types 4 and 5 deliver nothing, yet type 5 still closes the
        // holder's frame.
        val finished = capturer().apply { state.finish() }
        val frame = CameraFrame(0, 0, 0, arrayOf())
        run(4, finished, ImageResult(bitmap))
        run(5, finished, ImageHolder(frame))
        assertTrue(frame.closed)
        // Type 7 throws IllegalStateException when run off the main thread.
        assertTrue(offMain { run(7, capturer(), bitmap) } is IllegalStateException)
        // With no callbacks, type 10 throws IllegalStateException and type 9 throws
        // NullPointerException.
        assertThrows(IllegalStateException::class.java) { run(10, capturer(callbacks = false).state.handler, ImageResult(bitmap)) }
        assertThrows(NullPointerException::class.java) { run(9, capturer(callbacks = false).state.handler, FileResult()) }
        // Draining main before the check shows that none of the failing or finished cases
        // delivered anything.
        idle()
        assertEquals(emptyList<Any>(), got)
    }

    @Test
    fun dropsPendingCapture() {
        val session = Session()
        val state = capturer().state
        session.pending += state
        // Type 8 removes the capture state from the session's pending list.
        run(8, session, state)
        assertFalse(state in session.pending)
    }

    @Test
    fun completesTaskOnce() {
        val source = TaskCompletionSource<TaskResult>()
        val first = TaskResult()
        // Type 11 completes the source; the second call does not throw, and the first result
        // stays.
        run(11, source, first)
        run(11, source, TaskResult())
        assertSame(first, source.task.result)
    }

    @Test
    fun completesAndCancels() {
        val completer = ResultCompleter()
        val future = PendingFuture()
        // Type 12 completes arg0's future with null and cancels arg1; getNow(1) would return 1 if
        // the future were still pending.
        run(12, completer, future)
        assertNull(completer.future.getNow(1))
        assertTrue(future.isCancelled)
    }

    @Test
    fun endsViewTransitionThenThrows() {
        val container = FrameLayout(RuntimeEnvironment.getApplication())
        // Type 13 with a null controller throws NullPointerException.
        assertThrows(NullPointerException::class.java) { run(13, container, ViewTransitionEffect(null)) }
    }

    @Test
    fun tellsQueuedListenerOfNextFrameOnce() {
        val stream = Stream(main)
        // Type 14 queues the listener on the stream; onFrameAvailable calls it and then clears the
        // queue, so the second frame adds nothing.
        run(14, stream, processing.Listener { got += "frame" })
        stream.onFrameAvailable(SurfaceTexture(0))
        stream.onFrameAvailable(SurfaceTexture(0))
        assertEquals(listOf("frame"), got)
    }

    @Test
    fun outputSurfaceRegisteredUntilRequestCloses() {
        val stream = Stream(main)
        val dual = DualStream(main)
        val request = Request(Surface(SurfaceTexture(0)))
        val dualRequest = Request(Surface(SurfaceTexture(0)))
        // Types 15 and 19 register the request's surface with a Stream's map and a DualStream's
        // renderer, before run returns.
        run(15, stream, request)
        run(19, dual, dualRequest)
        assertSame(request.surface, stream.surfaces[request])
        assertEquals(setOf(dualRequest.surface), dual.recorder.surfaces)
        // Closing runs type 17 on the executor that obtainSurface received; after idle() both maps
        // and both renderers' surface sets are empty.
        request.close()
        dualRequest.close()
        idle()
        assertEquals(emptyMap<Request, Surface>(), stream.surfaces + dual.surfaces)
        assertEquals(emptySet<Surface>(), stream.recorder.surfaces + dual.recorder.surfaces)
    }

    @Test
    fun inputSurfaceMadeOnGlThread() {
        val stream = Stream(main)
        val dual = DualStream(main)
        val request = SurfaceRequest(Size(64, 48))
        // Before idle() has run the stream's posted renderer init, type 16 throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { run(16, stream, request) }
        idle()
        // Off the main thread, type 18 throws IllegalStateException.
        assertTrue(offMain { run(18, dual, request) } is IllegalStateException)
        run(16, stream, request)
        idle()
        // Type 16 takes the renderer's input size from the request, 64 by 48, and leaves count at
        // 2.
        assertEquals(Size(64, 48), stream.recorder.inputSize)
        assertEquals(2, stream.count)
        // Type 1 runs the releasable that the request holds from provideSurface, and count drops
        // from 2 to 1.
        run(1, request.releasable, null)
        assertEquals(1, stream.count)
        // The same primary request and then a secondary one fill both textures of the dual stream
        // and leave its count at 3.
        run(18, dual, request)
        run(18, dual, SurfaceRequest(Size(64, 48), false))
        assertEquals(listOf(true, true), listOf(dual.primaryTexture != null, dual.secondaryTexture != null))
        assertEquals(3, dual.count)
    }

    @Test
    fun outputEventReachesConsumer() {
        val request = Request(Surface(SurfaceTexture(0)))
        // Type 17 hands an OutputEvent for the request to the consumer held in the
        // AtomicReference, before run returns.
        run(17, request, AtomicReference(EventConsumer { got += it.request }))
        assertEquals(listOf(request), got)
    }

    @Test
    fun finishesScheduledJob() {
        // Robolectric builds the service, and its shadow records whether jobFinished was called
        // and with what reschedule flag.
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
        val parameters = JobParameters(null, "", 1, null, null, null, 0, false, false, false, null, null, null)
        // Type 20 finishes the job on the service without asking for a reschedule.
        run(20, service, parameters)
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun finalizesRecordingWhenSourceGoesInactive() {
        val recorder = Recorder()
        val recording = RecordingHandle { got += it.error }
        recorder.sourceState = VideoState.ACTIVE_STREAMING
        recorder.activeRecording = recording
        recorder.inProgressRecording = recording
        // With a recording in progress and the source streaming, going INACTIVE finalizes it with
        // error 4, clears the in-progress slot and marks the source inactive.
        run(21, recorder, VideoState.INACTIVE)
        assertEquals(listOf(4), got)
        assertTrue(recorder.sourceInactive)
        assertNull(recorder.inProgressRecording)
    }

    @Test
    fun followsVideoSourceState() {
        val recorder = Recorder()
        val throttled = CompletableFuture<Unit>()
        recorder.sourceState = VideoState.ACTIVE_STREAMING
        recorder.throttler = Recorder.Throttler(throttled)
        // Reporting the same state leaves the throttler's future alone; INACTIVE then cancels it
        // and drops the throttler.
        run(21, recorder, VideoState.ACTIVE_STREAMING)
        assertFalse(throttled.isCancelled)
        run(21, recorder, VideoState.INACTIVE)
        assertTrue(throttled.isCancelled)
        assertNull(recorder.throttler)
        val encoder = EncoderSession().apply { updateSurface(Surface(SurfaceTexture(0))) }
        recorder.encoder = encoder
        recorder.timeoutFuture = CompletableFuture.completedFuture(Unit)
        // With a completed timeout future, the encoder keeps its surface. From INACTIVE with a
        // pending timeout future, the same change resets it.
        run(21, recorder, VideoState.ACTIVE_NON_STREAMING)
        assertTrue(encoder.activeSurface != null)
        recorder.sourceState = VideoState.INACTIVE
        recorder.timeoutFuture = CompletableFuture<Unit>()
        run(21, recorder, VideoState.ACTIVE_NON_STREAMING)
        assertNull(encoder.activeSurface)
    }

    @Test
    fun runsSerially() {
        val delegate = ArrayDeque<Runnable>()
        val serial = SerialExecutor(delegate::add)
        // The first command goes straight to the delegate; the second waits, so the delegate holds
        // only one.
        run(22, serial, Runnable { got += "a" })
        run(22, serial, Runnable { got += "b" })
        assertEquals(1, delegate.size)
        // Running the first wrapper's finally hands the second command to the delegate through
        // scheduleNext.
        delegate.removeFirst().run()
        assertEquals(listOf("a"), got)
        delegate.removeFirst().run()
        assertEquals(listOf("a", "b"), got)
    }

    @Test
    fun recordingEventReachesListener() {
        val event = RecordingEvent(0, null)
        // Type 23 passes the event to the handle's listener.
        run(23, RecordingHandle { got += it }, event)
        assertEquals(listOf(event), got)
    }

    @Test
    fun resetsEncoderSurfaceOnlyForActiveOne() {
        val session = EncoderSession().apply { updateSurface(Surface(SurfaceTexture(0))) }
        // Type 24 resets the session only when arg1 is its active surface; a different
        // ProcessorSurface leaves it set.
        run(24, session, ProcessorSurface(Surface(SurfaceTexture(0))))
        assertTrue(session.activeSurface != null)
        run(24, session, session.activeSurface)
        assertNull(session.activeSurface)
    }

    @Test
    fun removesRecorderCallback() {
        val callback = RecorderCallback()
        val config = F0_2().apply {
            b.f += callback
            e += callback
        }
        // Type 25 removes the callback from both of the config's lists.
        run(25, callback, config)
        assertEquals(emptyList<Any>(), config.b.f + config.e)
    }

    @Test
    fun updatesEncoderSurface() {
        val session = EncoderSession()
        val surface = Surface(SurfaceTexture(0))
        // Type 26 reaches the session through the wrapper's input and makes the surface active.
        run(26, EncoderWrapper(SurfaceInput(session)), surface)
        assertSame(surface, session.activeSurface!!.surface)
    }

    @Test
    fun deletesNamedApp() {
        // Construction alone registers the app under its name in the global AppRegistry.
        AppInstance("camera")
        val deleted = TaskCompletionSource<Any?>()
        val unknown = TaskCompletionSource<Any?>()
        // Type 27 deletes the named app and succeeds the source; the second call finds no app, and
        // its source fails with IllegalStateException.
        run(27, "camera", deleted)
        run(27, "camera", unknown)
        assertTrue(deleted.task.isSuccessful)
        assertFalse("camera" in AppRegistry.apps)
        assertTrue(unknown.task.exception is IllegalStateException)
    }

    @Test
    fun runsDatabaseWork() {
        val done = TaskCompletionSource<Any?>()
        val failed = TaskCompletionSource<Any?>()
        val error = IllegalStateException("disk")
        // Type 28 runs the work and succeeds the source, or fails it with the very exception the
        // work threw.
        run(28, DatabaseHandler { got += "work" }, done)
        run(28, DatabaseHandler { throw error }, failed)
        assertTrue(done.task.isSuccessful)
        assertEquals(listOf("work"), got)
        assertSame(error, failed.task.exception)
    }

    @Test
    fun forwardsTransactionToDart() {
        val context = TransactionContext(DartChannel(mapOf("FirebaseDatabase#callTransactionHandler" to { values ->
            (values as Map<*, *>)["count"] as Int + 1
        })))
        // Type 29 sends the map through the context's channel and completes context.result with
        // the answer, so a count of 1 comes back as 2.
        run(29, context, hashMapOf("count" to 1))
        assertEquals(2, context.result.task.result)
    }
}
