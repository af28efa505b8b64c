/*
 * Guards the renderer: checkInitialized throws IllegalStateException when the init flag differs
 * from expected, and checkThread throws it off the given thread.
 */
package gl

/** Checks the renderer's state and thread. */
object GlChecks {
    fun checkInitialized(initialized: Boolean, expected: Boolean) {
        check(initialized == expected) { "Renderer initialized is $initialized, expected $expected" }
    }

    fun checkThread(thread: Thread?) {
        check(Thread.currentThread() === thread) { "Not on the GL thread" }
    }
}
