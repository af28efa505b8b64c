package database

import transactions.TransactionContext

/** Completes the transaction of [context] with the Dart side's answer (type 0). */
class TransactionResultHandler(val context: TransactionContext, val type: Int) {
    fun success(value: Any?) {
        context.result.setResult(value)
    }

    fun error(message: String) {
        context.result.setException(Exception(message))
    }
}
