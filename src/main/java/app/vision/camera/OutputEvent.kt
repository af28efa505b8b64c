package app.vision.camera

import processing.Request

/** Tells an output surface's consumer that its [request] was closed. */
class OutputEvent(val request: Request)
