package consumers

import app.vision.camera.OutputEvent

/** Takes the events of an output surface. */
fun interface EventConsumer {
    fun accept(event: OutputEvent)
}
