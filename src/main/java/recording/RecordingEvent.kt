package recording

/** An event of a recording, with its [error] code and [cause]. */
class RecordingEvent(val error: Int, val cause: Throwable?)
