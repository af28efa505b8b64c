/*
 * Drives one GlRenderer for two camera inputs on the handler's thread. Construction posts the
 * renderer's init there, onFrame posts each surface request as a DispatchingRunnable, and
 * onFrameAvailable renders. The posted work and the release handlers share count, surfaces and
 * both textures.
 */
package dualprocessing

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface

import app.vision.camera.DispatchingRunnable
import app.vision.camera.ProcessorListener
import app.vision.camera.SurfaceRequest
import gl.GlRenderer
import processing.Request

import java.util.concurrent.Executor

/** Renders two camera inputs into output surfaces on the GL thread of [handler]. */
class DualStream(val handler: Handler) : ProcessorListener, SurfaceTexture.OnFrameAvailableListener {
    val config = Executor(handler::post)
    val recorder = GlRenderer()
    /**
     * DualSurfaceReleaseHandler lowers this by one each time it releases an input surface.
     */
    var count = 0
    val surfaces = HashMap<Request, Surface>()
    var primaryTexture: SurfaceTexture? = null
    var secondaryTexture: SurfaceTexture? = null

    init {
        config.execute(recorder::init)
    }

    override fun onFrame(request: SurfaceRequest) {
        config.execute(DispatchingRunnable(18, this, request))
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        recorder.render()
    }
}
