package app.vision.camera

/** Takes the camera's surface requests for a processor. */
interface ProcessorListener {
    fun onFrame(request: SurfaceRequest)
}
