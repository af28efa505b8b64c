/*
 * Queues each command and hands at most one at a time to the delegate. Each wrapper's finally
 * schedules the next, so a command that throws does not stall the queue.
 */
package executors

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs its tasks on [delegate] one at a time, in order. */
class SerialExecutor(private val delegate: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(Runnable {
            try {
                command.run()
            } finally {
                scheduleNext()
            }
        })
        // Starts the chain only when nothing is in flight. Otherwise the running wrapper's finally
        // picks this command up.
        if (active == null) {
            scheduleNext()
        }
    }

    @Synchronized
    private fun scheduleNext() {
        active = tasks.poll()
        active?.let(delegate::execute)
    }
}
