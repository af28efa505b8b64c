/*
 * Runs one of many small deferred actions, chosen by an integer type code, with the two untyped
 * arguments cast to whatever that case needs; it is built to be posted to an executor or handler
 * so the work happens on that thread. Capture cases 4 to 7 run on the main thread, check and mark
 * the capture state, and post a second step (type 9, type 10 or a TaskRunnable) to the capture
 * handler's executor, so delivering a result takes two hops. Other cases hand surfaces to stream
 * sessions, release resources, complete tasks and futures, and update the recorder's video-source
 * state. A type code paired with the wrong argument types fails with ClassCastException only when
 * run.
 */
package app.vision.camera

import android.app.job.JobParameters
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.ViewGroup

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource

import apps.AppInstance
import consumers.EventConsumer
import database.DatabaseHandler
import database.TransactionResultHandler
import dualprocessing.DualStream
import dualprocessing.DualSurfaceReleaseHandler
import events.TransformationHandler
import executors.SerialExecutor
import futures.PendingFuture
import futures.ResultCompleter
import gl.GlChecks
import imagecapture.CaptureHandler
import imagecapture.CaptureState
import imagecapture.Capturer
import imagecapture.Session
import imagecapture.TaskRunnable
import logging.Logger
import observation.CaptureResult
import outcomes.TaskResult
import plugin.AppRegistry
import preconditions.Checks
import processing.Listener
import processing.ProcessorSurface
import processing.Request
import processing.Stream
import processing.SurfaceReleaseHandler
import recording.EncoderSession
import recording.EncoderWrapper
import recording.Recorder
import recording.RecorderCallback
import recording.RecordingEvent
import recording.RecordingHandle
import recording.SurfaceInput
import recording.VideoState
import surfaces.SurfaceCallback
import threading.ThreadAssert
import transactions.TransactionContext
import transitions.ViewTransitionEffect

import java.io.File
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * type selects the branch in run(), and arg0 and arg1 are its operands, cast per case. Only type 1
 * accepts a null arg1; in the other cases a null argument fails at the non-null cast.
 */
class DispatchingRunnable(
    val type: Int,
    val arg0: Any?,
    val arg1: Any?
) : Runnable {

    /**
     * Needed for the casts to generic types such as TaskCompletionSource<TaskResult> and
     * AtomicReference<EventConsumer>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Codes are not range-checked, so any value other than 0 to 28, including negatives, runs
        // the transaction branch at the end.
        when (type) {
            0 -> {
                val result = arg0 as CaptureResult
                val callback = arg1 as androidx.camera.core.impl.i0_2
                callback.c(result)
            }
            // ref1 is released before ref2, and the second release is skipped when arg1 is null;
            // if ref1.release() throws, ref2 is not released.
            1 -> {
                val ref1 = arg0 as Releasable
                val ref2 = arg1 as Releasable?
                ref1.release()
                ref2?.release()
            }
            2 -> {
                val failure = arg0 as CaptureFailure
                val callback = arg1 as androidx.camera.core.impl.i0_2
                callback.c(failure)
            }
            3 -> {
                val processor = arg0 as ProcessorListener
                val surfaceRequest = arg1 as SurfaceRequest
                processor.onFrame(surfaceRequest)
            }
            // Forwards only the first final result for a capture: once state.finished is set,
            // later results are dropped. checkState requires the image source's future to be done,
            // so the image-captured step must come before this.
            4 -> {
                val capturer = arg0 as Capturer
                val result = arg1 as ImageResult
                val state = capturer.state
                ThreadAssert.checkMainThread()
                if (!state.finished) {
                    Checks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        state.imageSource.future.isDone
                    )
                    // Marking the state finished before posting means a second result arriving on
                    // the main thread sees finished and is ignored.
                    state.finish()
                    ThreadAssert.checkMainThread()
                    val handler = state.handler
                    // Second hop: on the handler's executor, type 10 passes the result to the
                    // image callback.
                    handler.executor.execute(DispatchingRunnable(10, handler, result))
                }
            }
            // Holder variant of type 4. An already finished capture gets no delivery, so the
            // holder is closed here rather than left open.
            5 -> {
                val capturer = arg0 as Capturer
                val holder = arg1 as ImageHolder
                val state = capturer.state
                ThreadAssert.checkMainThread()
                if (state.finished) {
                    holder.close()
                    return
                }
                Checks.checkState(
                    "onImageCaptured() must be called before onFinalResult()",
                    state.imageSource.future.isDone
                )
                state.finish()
                val handler = state.handler
                handler.executor.execute(
                    TaskRunnable(
                        handler,
                        holder,
                        0
                    )
                )
            }
            // File variant of type 4; the second hop is type 9, which reports the absolute path of
            // the callback's file.
            6 -> {
                val capturer = arg0 as Capturer
                val result = arg1 as FileResult
                val state = capturer.state
                ThreadAssert.checkMainThread()
                if (!state.finished) {
                    Checks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        state.imageSource.future.isDone
                    )
                    state.finish()
                    val handler = state.handler
                    handler.executor.execute(DispatchingRunnable(9, handler, result))
                }
            }
            // Unlike types 4 to 6, this path neither checks the image-source future nor marks the
            // state finished, so it can post more than once while the capture stays unfinished.
            7 -> {
                val capturer = arg0 as Capturer
                val result = arg1 as Bitmap
                val state = capturer.state
                ThreadAssert.checkMainThread()
                if (!state.finished) {
                    val handler = state.handler
                    handler.executor.execute(
                        TaskRunnable(
                            handler,
                            result,
                            1
                        )
                    )
                }
            }
            8 -> {
                val session = arg0 as Session
                val state = arg1 as CaptureState
                session.pending.remove(state)
            }
            // callbacks must be non-null, since !! throws NullPointerException, and callbacks.file
            // must be a File. The path reported comes from that file.
            9 -> {
                val handler = arg0 as CaptureHandler
                val callbacks = handler.callbacks!!
                val result = arg1 as FileResult
                val file = callbacks.file as File
                val absolutePath: String = file.absolutePath
                callbacks.callback.onSaved(absolutePath)
            }
            // Unlike type 9, a missing callbacks object raises IllegalStateException with a
            // message instead of a bare NullPointerException.
            10 -> {
                val handler = arg0 as CaptureHandler
                val callbacks = handler.callbacks ?: throw IllegalStateException(
                    "One and only one callback is allowed."
                )
                val result = arg1 as ImageResult
                callbacks.callback.onImage(result)
            }
            11 -> {
                val taskCompletionSource = arg0 as TaskCompletionSource<TaskResult>
                val result = arg1 as TaskResult
                // trySetResult returns false instead of throwing when the task is already
                // complete, so a repeated delivery is ignored.
                taskCompletionSource.trySetResult(result)
            }
            12 -> {
                val completer = arg0 as ResultCompleter
                val future = arg1 as PendingFuture
                // The completer is resolved with null before the pending future is cancelled, with
                // interruption allowed.
                completer.set(null)
                future.cancel(true)
            }
            13 -> {
                val container = arg0 as ViewGroup
                val effect = arg1 as ViewTransitionEffect
                val controller = effect.controller
                container.endViewTransition(null)
                throw NullPointerException()
            }
            14 -> {
                val stream = arg0 as Stream
                val listener = arg1 as Listener
                // Only queues the listener on the stream; nothing is invoked here.
                stream.pendingListeners.add(listener)
            }
            // Obtains a surface for the request using the session config, with a SurfaceCallback
            // (code 1) bound to this session and request. The surface is then registered with the
            // recorder and stored keyed by request.
            15 -> {
                val session = arg0 as Stream
                val request = arg1 as Request
                val config = session.config
                val surface = request.obtainSurface(
                    config, SurfaceCallback(
                        1,
                        session,
                        request
                    )
                )
                session.recorder.registerSurface(surface)
                session.surfaces[request] = surface
            }
            // count is incremented before the GL checks, so it is raised even when a check throws.
            // Both checks require the recorder to be initialized and the call to be on its GL
            // thread before any texture is created.
            16 -> {
                val session = arg0 as Stream
                val surfaceRequest = arg1 as SurfaceRequest
                session.count++
                val recorder = session.recorder
                GlChecks.checkInitialized(recorder.initialized, true)
                GlChecks.checkThread(recorder.glThread)
                // The texture wraps the recorder's single textureId, and its buffers are sized to
                // the requested resolution; for example, a 1280x720 request gives 1280x720
                // buffers.
                val surfaceTexture = SurfaceTexture(recorder.textureId)
                val size = surfaceRequest.resolution
                val width = size.width
                val height = size.height
                surfaceTexture.setDefaultBufferSize(width, height)
                val surface = Surface(surfaceTexture)
                val listener = TransformationHandler(
                    7,
                    session,
                    surfaceRequest
                )
                val config = session.config
                surfaceRequest.setListener(config, listener)
                val surfaceOutput = SurfaceReleaseHandler(
                    session,
                    surfaceRequest,
                    surfaceTexture,
                    surface
                )
                // The SurfaceReleaseHandler is given both the texture and the surface along with
                // the session and request.
                surfaceRequest.provideSurface(surface, config, surfaceOutput)
                // Frame-available callbacks go to the session itself and run on the session's
                // handler.
                surfaceTexture.setOnFrameAvailableListener(
                    session,
                    session.handler
                )
            }
            17 -> {
                val request = arg0 as Request
                val reference = arg1 as AtomicReference<EventConsumer>
                val event = OutputEvent(request)
                // The reference must already hold a consumer; if get() returns null, the accept
                // call throws.
                reference.get().accept(event)
            }
            // Dual-stream variant of type 16: the request's primary flag picks which of the
            // recorder's two texture ids backs the new SurfaceTexture.
            18 -> {
                val session = arg0 as DualStream
                val surfaceRequest = arg1 as SurfaceRequest
                session.count++
                val recorder = session.recorder
                GlChecks.checkInitialized(recorder.initialized, true)
                GlChecks.checkThread(recorder.glThread)
                val primary = surfaceRequest.primary
                val textureId: Int = if (primary) {
                    recorder.primaryTextureId
                } else {
                    recorder.secondaryTextureId
                }
                val surfaceTexture = SurfaceTexture(textureId)
                val size = surfaceRequest.resolution
                val width = size.width
                val height = size.height
                surfaceTexture.setDefaultBufferSize(width, height)
                val surface = Surface(surfaceTexture)
                val surfaceOutput = DualSurfaceReleaseHandler(
                    session,
                    surfaceTexture,
                    surface
                )
                val config = session.config
                surfaceRequest.provideSurface(surface, config, surfaceOutput)
                // Only the secondary texture gets a frame-available listener; the primary texture
                // is just stored on the session.
                if (primary) {
                    session.primaryTexture = surfaceTexture
                } else {
                    session.secondaryTexture = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(
                        session,
                        session.handler
                    )
                }
            }
            // Same as type 15 for a DualStream, with SurfaceCallback code 2.
            19 -> {
                val session = arg0 as DualStream
                val request = arg1 as Request
                val surface = request.obtainSurface(
                    session.config,
                    SurfaceCallback(
                        2,
                        session,
                        request
                    )
                )
                session.recorder.registerSurface(surface)
                session.surfaces.put(request, surface)
            }
            20 -> {
                val jobInfoSchedulerService = arg0 as JobInfoSchedulerService
                val jobParameters = arg1 as JobParameters
                // Passing false for wantsReschedule tells the job scheduler not to retry this job.
                jobInfoSchedulerService.jobFinished(jobParameters, false)
            }
            21 -> {
                val recorder = arg0 as Recorder
                val videoState = arg1 as VideoState
                // The old state is read before it is overwritten, so the comparison below is
                // against the previous state.
                val sourceState = recorder.sourceState
                recorder.sourceState = videoState
                if (sourceState != videoState) {
                    Logger.debug("Recorder", "Video source has transitioned to state: $videoState")
                    // Going INACTIVE with no active recording cancels the throttler at most once
                    // (the cancelled flag guards repeats), drops it and resets state. With an
                    // active recording, it sets sourceInactive and finalizes any in-progress
                    // recording with code 4.
                    if (videoState == VideoState.INACTIVE) {
                        if (recorder.activeRecording == null) {
                            val throttler = recorder.throttler
                            if (throttler != null) {
                                if (!throttler.cancelled) {
                                    throttler.cancelled = true
                                    val future = throttler.future
                                    if (future != null) {
                                        // cancel(false) lets a task that is already running finish
                                        // instead of interrupting it.
                                        future.cancel(false)
                                        throttler.future = null
                                    }
                                }
                                recorder.throttler = null
                            }
                            recorder.resetState(false)
                        } else {
                            recorder.sourceInactive = true
                            val recording = recorder.inProgressRecording
                            if (recording != null) {
                                recorder.finalizeRecording(recording, 4, null)
                            }
                        }
                    } else if (videoState == VideoState.ACTIVE_NON_STREAMING) {
                        // cancel returns true only if the timeout had not yet run or completed, so
                        // the encoder is reset only when this call actually stopped the timeout.
                        val future = recorder.timeoutFuture
                        if (future != null && future.cancel(false)) {
                            val encoder = recorder.encoder
                            if (encoder != null) {
                                Recorder.resetEncoder(encoder)
                            }
                        }
                    }
                } else {
                    Logger.debug("Recorder", "Video source transitions to the same state: $videoState")
                }
            }
            22 -> {
                val executor = arg0 as SerialExecutor
                val runnable = arg1 as Runnable
                // Adds one more hop, so the runnable runs in the serial executor's order.
                executor.execute(runnable)
            }
            23 -> {
                val recording = arg0 as RecordingHandle
                val event = arg1 as RecordingEvent
                val consumer = recording.eventListener
                consumer.accept(event)
            }
            24 -> {
                val session = arg0 as EncoderSession
                val surface = arg1 as ProcessorSurface
                val activeSurface = session.activeSurface
                // Identity comparison: only the session's current active surface triggers a reset,
                // so an earlier surface has no effect.
                if (surface === activeSurface) {
                    session.resetSurface()
                }
            }
            25 -> {
                val callback = arg0 as RecorderCallback
                val sessionConfig = arg1 as androidx.camera.core.impl.F0_2
                sessionConfig.b.f.remove(callback)
                sessionConfig.e.remove(callback)
            }
            26 -> {
                val wrapper = arg0 as EncoderWrapper
                val surface = arg1 as Surface
                // wrapper.input must be a SurfaceInput; any other input type throws
                // ClassCastException.
                val input = wrapper.input as SurfaceInput
                val encoder = input.encoder
                encoder.updateSurface(surface)
            }
            27 -> {
                val appName = arg0 as String
                val taskCompletionSource = arg1 as TaskCompletionSource<Any?>
                AppRegistry.apps
                // An IllegalStateException from delete() is ignored and still completes the task
                // with null. Any other exception, including one from getInstance, fails the task.
                try {
                    val app = AppInstance.getInstance(appName)
                    try {
                        app.delete()
                    } catch (_: IllegalStateException) {
                        // Ignored.
                    }
                    taskCompletionSource.setResult(null)
                } catch (exception: Exception) {
                    taskCompletionSource.setException(exception)
                }
            }
            28 -> {
                val taskCompletionSource = arg1 as TaskCompletionSource<Any?>
                DatabaseHandler.handlers
                val databaseHandler = arg0 as DatabaseHandler
                // The task completes with null after perform() returns, or with the exception it
                // threw.
                try {
                    databaseHandler.perform()
                    taskCompletionSource.setResult(null)
                } catch (exception: Exception) {
                    taskCompletionSource.setException(exception)
                }
            }
            else -> {
                // Wraps the context in a TransactionResultHandler (code 0) that serves as the
                // result callback. The handler method is invoked on the context's channel with the
                // server values as arguments.
                val transactionContext = arg0 as TransactionContext
                val transaction = TransactionResultHandler(transactionContext, 0)
                val serverValues = arg1 as HashMap<*, *>
                val channel = transactionContext.channel
                channel.invokeMethod(
                    "FirebaseDatabase#callTransactionHandler",
                    serverValues,
                    transaction
                )
            }
        }
    }
}
