package processing

import android.view.Surface

import app.vision.camera.DispatchingRunnable
import consumers.EventConsumer

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/** An output surface that a stream draws into; closing it tells its consumer. */
class Request(val surface: Surface) {
    private val consumer = AtomicReference<EventConsumer>()
    private lateinit var executor: Executor

    fun obtainSurface(executor: Executor, consumer: EventConsumer): Surface {
        this.executor = executor
        this.consumer.set(consumer)
        return surface
    }

    fun close() {
        executor.execute(DispatchingRunnable(17, this, consumer))
    }
}
