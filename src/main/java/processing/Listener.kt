package processing

/** Waits on a Stream for its next frame. */
fun interface Listener {
    fun onNextFrame()
}
