package image

import android.graphics.Bitmap
import android.media.Image

/** An image for a detector: an upright Bitmap, or a media Image with its size and rotation. */
class InputImage private constructor(
    val bitmap: Bitmap?,
    val mediaImage: Image?,
    val width: Int,
    val height: Int,
    val rotationDegrees: Int
) {
    constructor(bitmap: Bitmap) : this(bitmap, null, bitmap.width, bitmap.height, 0)

    constructor(mediaImage: Image, width: Int, height: Int, rotationDegrees: Int) :
        this(null, mediaImage, width, height, rotationDegrees)

    companion object {
        private val VALID_ROTATIONS = setOf(0, 90, 180, 270)

        fun checkRotation(degrees: Int) {
            require(degrees in VALID_ROTATIONS) { "Invalid rotation: $degrees" }
        }
    }
}
