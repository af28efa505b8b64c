package recording

/** Wraps an encoder behind its [input]. */
class EncoderWrapper(val input: Any)
