/*
 * Forwards debug messages to Log.d under the given tag.
 */
package logging

import android.util.Log

/** Logs through android.util.Log. */
object Logger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
