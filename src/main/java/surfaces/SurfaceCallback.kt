package surfaces

import app.vision.camera.OutputEvent
import consumers.EventConsumer
import dualprocessing.DualStream
import processing.Request
import processing.Stream

/** Drops the surface of [request] from its stream, a Stream (type 1) or a DualStream (type 2), once it closes. */
class SurfaceCallback(val type: Int, val stream: Any, val request: Request) : EventConsumer {
    override fun accept(event: OutputEvent) {
        when (type) {
            1 -> with(stream as Stream) { surfaces.remove(request)?.let(recorder::unregisterSurface) }
            2 -> with(stream as DualStream) { surfaces.remove(request)?.let(recorder::unregisterSurface) }
        }
    }
}
