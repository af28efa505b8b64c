package app.vision.camera

import android.util.Size
import android.view.Surface

import java.util.concurrent.Executor

/** The camera's request for an input surface of [resolution], for the primary or secondary input. */
class SurfaceRequest(val resolution: Size, val primary: Boolean = true) {
    var listener: Runnable? = null
    var surface: Surface? = null
    var executor: Executor? = null
    var releasable: Releasable? = null

    /** Keeps the transformation listener and runs it once on [executor]. */
    fun setListener(executor: Executor, listener: Runnable) {
        this.listener = listener
        executor.execute(listener)
    }

    /** Keeps the surface for the camera side, which releases it through [releasable] when done. */
    fun provideSurface(surface: Surface, executor: Executor, releasable: Releasable) {
        this.surface = surface
        this.executor = executor
        this.releasable = releasable
    }
}
