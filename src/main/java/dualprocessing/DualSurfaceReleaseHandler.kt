package dualprocessing

import android.graphics.SurfaceTexture
import android.view.Surface

import app.vision.camera.Releasable

/** Releases an input surface of a DualStream and its texture. */
class DualSurfaceReleaseHandler(
    val stream: DualStream,
    val texture: SurfaceTexture,
    val surface: Surface
) : Releasable {
    override fun release() {
        texture.release()
        surface.release()
        stream.count--
    }
}
