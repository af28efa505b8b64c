package processing

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface

import app.vision.camera.DispatchingRunnable
import app.vision.camera.ProcessorListener
import app.vision.camera.SurfaceRequest
import gl.GlRenderer

import java.util.concurrent.Executor

/** Renders the camera's input into output surfaces on the GL thread of [handler]. */
class Stream(val handler: Handler) : ProcessorListener, SurfaceTexture.OnFrameAvailableListener {
    val config = Executor(handler::post)
    val recorder = GlRenderer()
    var count = 0
    val surfaces = HashMap<Request, Surface>()
    val pendingListeners = ArrayList<Listener>()

    init {
        config.execute(recorder::init)
    }

    override fun onFrame(request: SurfaceRequest) {
        config.execute(DispatchingRunnable(16, this, request))
    }

    /** Draws the frame, then tells each pending listener of it once. */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        recorder.render()
        pendingListeners.forEach(Listener::onNextFrame)
        pendingListeners.clear()
    }
}
