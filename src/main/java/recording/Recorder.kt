package recording

import java.util.concurrent.Future

/** Records video from a source whose state it follows. */
class Recorder {
    var sourceState = VideoState.INACTIVE
    var activeRecording: RecordingHandle? = null
    var inProgressRecording: RecordingHandle? = null
    var sourceInactive = false
    var throttler: Throttler? = null
    var timeoutFuture: Future<*>? = null
    var encoder: EncoderSession? = null

    /** Returns the recorder to its first state; [keepSourceState] keeps what it knows of the source. */
    fun resetState(keepSourceState: Boolean) {
        if (!keepSourceState) {
            sourceState = VideoState.INACTIVE
            sourceInactive = false
        }
        activeRecording = null
        inProgressRecording = null
        throttler = null
        timeoutFuture = null
        encoder = null
    }

    /** Ends the in-progress [recording] and tells its listener with [error] and [cause]. */
    fun finalizeRecording(recording: RecordingHandle, error: Int, cause: Throwable?) {
        inProgressRecording = null
        recording.eventListener.accept(RecordingEvent(error, cause))
    }

    /** Holds back work until its [future] runs, unless [cancelled]. */
    class Throttler(var future: Future<*>?) {
        var cancelled = false
    }

    companion object {
        fun resetEncoder(encoder: EncoderSession) {
            encoder.resetSurface()
        }
    }
}
