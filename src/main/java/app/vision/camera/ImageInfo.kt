package app.vision.camera

/** What is known of a frame besides its pixels. */
class ImageInfo(private val rotation: Int) {
    fun rotationDegrees(): Int = rotation
}
