package recording

import java.util.function.Consumer

/** A recording whose [eventListener] hears of its events. */
class RecordingHandle(val eventListener: Consumer<RecordingEvent>)
