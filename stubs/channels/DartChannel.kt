// Stand-in for the Dart side of the method channel.
package channels

import database.TransactionResultHandler

/** Answers each call with what the handler given for its method returns, or with its error. */
class DartChannel(private val handlers: Map<String, (Any?) -> Any?>) : MethodInvoker {
    override fun invokeMethod(method: String, arguments: Any?, callback: TransactionResultHandler) {
        val answer = try {
            handlers.getValue(method)(arguments)
        } catch (exception: Exception) {
            return callback.error(exception.toString())
        }
        callback.success(answer)
    }
}
