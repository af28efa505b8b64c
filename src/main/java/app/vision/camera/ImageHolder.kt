package app.vision.camera

import android.media.Image

/** Holds a camera frame's media image, if it has one. */
class ImageHolder(private val image: Image?) {
    fun image(): Image? = image

    fun close() {
        image?.close()
    }
}
