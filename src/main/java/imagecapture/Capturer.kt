package imagecapture

/** Takes the outcomes of the capture in [state]. */
class Capturer(val state: CaptureState)
