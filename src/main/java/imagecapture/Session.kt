package imagecapture

/** A capture session and its captures still open. */
class Session {
    val pending = ArrayList<CaptureState>()
}
