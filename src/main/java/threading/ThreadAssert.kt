/*
 * Throws IllegalStateException unless called on the main looper's thread.
 */
package threading

import android.os.Looper

/** Thread checks. */
object ThreadAssert {
    fun checkMainThread() {
        check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
    }
}
