package app.vision.camera

/** Analyzes the camera's frames. */
interface Analyzer {
    fun analyze(imageProxy: ImageProxy)
}
