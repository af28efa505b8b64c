package app.vision.camera

/** Something that holds resources until it is released. */
fun interface Releasable {
    fun release()
}
