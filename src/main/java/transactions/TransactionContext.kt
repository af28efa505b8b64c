package transactions

import channels.MethodInvoker

import com.google.android.gms.tasks.TaskCompletionSource

/** A transaction that waits for the Dart side's answer through [channel]. */
class TransactionContext(val channel: MethodInvoker) {
    val result = TaskCompletionSource<Any?>()
}
