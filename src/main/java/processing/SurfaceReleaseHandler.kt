package processing

import android.graphics.SurfaceTexture
import android.view.Surface

import app.vision.camera.Releasable
import app.vision.camera.SurfaceRequest

/** Releases the input surface of a Stream and its texture. */
class SurfaceReleaseHandler(
    val stream: Stream,
    val request: SurfaceRequest,
    val texture: SurfaceTexture,
    val surface: Surface
) : Releasable {
    override fun release() {
        texture.release()
        surface.release()
        stream.count--
    }
}
