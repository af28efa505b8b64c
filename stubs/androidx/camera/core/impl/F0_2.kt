// Stand-in for the camera library's session configuration, under its shrunk name.
package androidx.camera.core.impl

/** A session configuration: [b] the repeating capture configuration, [e] the session's capture callbacks. */
class F0_2 {
    val b = Repeating()
    val e = ArrayList<Any?>()

    /** The repeating capture configuration; [f] is its capture callbacks. */
    class Repeating {
        val f = ArrayList<Any?>()
    }
}
