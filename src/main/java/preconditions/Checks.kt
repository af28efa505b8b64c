/*
 * Throws IllegalStateException with message when condition is false; otherwise returns.
 */
package preconditions

/** State checks. */
object Checks {
    fun checkState(message: String, condition: Boolean) {
        check(condition) { message }
    }
}
