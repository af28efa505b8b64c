/*
 * Wraps a PendingFuture that set completes; only the first value sticks.
 */
package futures

/** Completes its [future]. */
class ResultCompleter {
    val future = PendingFuture()

    fun set(value: Any?) {
        future.complete(value)
    }
}
