package app.vision.camera

import android.graphics.Bitmap

/** A captured image for CaptureCallback.onImage: either an ImageHolder or a Bitmap. */
class ImageResult private constructor(val holder: ImageHolder?, val bitmap: Bitmap?) {
    constructor(holder: ImageHolder) : this(holder, null)
    constructor(bitmap: Bitmap) : this(null, bitmap)
}
