package app.vision.camera

/** A frame handed to an Analyzer: the image and its [imageInfo]. */
class ImageProxy(val delegate: ImageHolder, val imageInfo: ImageInfo) {
    fun close() {
        delegate.close()
    }
}
