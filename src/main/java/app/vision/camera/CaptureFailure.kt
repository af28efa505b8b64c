package app.vision.camera

/** The outcome of a capture request that failed. */
class CaptureFailure
