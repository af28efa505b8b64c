package database

import java.util.concurrent.CopyOnWriteArrayList

/** Runs the database work it was made with. */
class DatabaseHandler(private val work: () -> Unit) {
    init {
        handlers.add(this)
    }

    fun perform() {
        work()
    }

    companion object {
        val handlers = CopyOnWriteArrayList<DatabaseHandler>()
    }
}
