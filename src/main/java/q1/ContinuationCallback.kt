package q1

import app.ble.response.SyncRecFileDelRsp
import callback.BleError
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes a waiting delete with whether the pen deleted the recording (status 0 in its reply). */
class ContinuationCallback(private val continuation: CancellableContinuation<Boolean>) : BleError {
    override fun onCallback(rsp: Any?) {
        if (continuation.isActive) continuation.resume((rsp as? SyncRecFileDelRsp)?.status == 0)
    }
}
