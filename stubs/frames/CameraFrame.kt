// Stand-in for the camera device's frames, for the example and the tests.
package frames

import android.media.Image

import java.nio.ByteBuffer

/** A camera frame of [frameFormat] over given planes; [closed] tells whether it was closed. */
class CameraFrame(
    private val frameFormat: Int,
    private val frameWidth: Int,
    private val frameHeight: Int,
    private val framePlanes: Array<Plane>
) : Image() {
    var closed = false
        private set

    override fun getFormat() = frameFormat

    override fun getWidth() = frameWidth

    override fun getHeight() = frameHeight

    override fun getTimestamp() = 0L

    override fun getTransform() = 0

    override fun getScalingMode() = 0

    override fun getPlanes() = framePlanes

    override fun close() {
        closed = true
    }

    /** One plane of pixels: a buffer with its row and pixel strides. */
    class FramePlane(
        private val data: ByteBuffer,
        private val rowStride: Int,
        private val pixelStride: Int
    ) : Plane() {
        override fun getBuffer() = data

        override fun getRowStride() = rowStride

        override fun getPixelStride() = pixelStride
    }
}
