package channels

import database.TransactionResultHandler

/** The method channel to the Dart side. */
interface MethodInvoker {
    fun invokeMethod(method: String, arguments: Any?, callback: TransactionResultHandler)
}
