package scanner

import com.google.android.gms.tasks.OnFailureListener

/** Hands a detector's failure to the host (type 0). */
class ScanFailureListener(val host: ImageScannerHost, val type: Int) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        when (type) {
            0 -> host.onError(exception)
        }
    }
}
