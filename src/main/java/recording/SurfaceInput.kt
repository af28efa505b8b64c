package recording

/** An encoder input that takes its frames from a surface of [encoder]. */
class SurfaceInput(val encoder: EncoderSession)
