package listeners

import com.google.android.gms.tasks.OnSuccessListener

/** Hands a task's result to [function] (type 4). */
class SuccessListenerAdapter(val function: (Any?) -> Unit, val type: Int) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        when (type) {
            4 -> function(result)
        }
    }
}
