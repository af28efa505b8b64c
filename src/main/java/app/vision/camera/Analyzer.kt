package app.vision.camera

/** Analyzes the camera's frames. */
fun interface Analyzer {
    fun analyze(imageProxy: ImageProxy)
}
